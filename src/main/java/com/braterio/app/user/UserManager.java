/*
 * A singleton, created on first use, that caches the signed-in user's id, name and avatar along
 * with a static login flag. saveUser copies these from a Firebase user; logout resets them and
 * signs out.
 */
package com.braterio.app.user;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class UserManager {

    private static UserManager mUserManager;
    public UserData userData = new UserData();
    public static boolean beLogin = false;
    public static boolean isMobileDataNoDialog = false;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
        return mUserManager;
    }

    public void autoLogin() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        saveUser(user);
    }

    public void saveUser(FirebaseUser user) {
        if (user != null) {
            userData.setUid(user.getUid());
            userData.setUserName(user.getDisplayName());
            // A missing photo URL leaves any earlier headIcon in place.
            if (user.getPhotoUrl() != null) {
                userData.setHeadIcon(user.getPhotoUrl().toString());
            }
            beLogin = true;
        } else {
            // With no user, only the name changes; uid, icon and beLogin keep their earlier
            // values.
            userData.setUserName("Login");
        }
    }

    public void logout() {
        userData.setUid("");
        userData.setUserName("Login");
        userData.setHeadIcon("");
        beLogin = false;
        FirebaseAuth.getInstance().signOut();
    }


}
