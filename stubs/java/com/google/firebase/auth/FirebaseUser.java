// Stands in for Firebase Authentication's FirebaseUser: a signed-in account's id, name and photo.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private String displayName;
    private final Uri photoUrl;
    private boolean sessionExpired;

    public FirebaseUser(String uid, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Test hook: the sign-in has expired, so profile updates fail. */
    public void expireSession() {
        sessionExpired = true;
    }

    /** Sets the name at once and returns a task that has already succeeded, or failed once expired. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (sessionExpired) {
            return Tasks.forException(new IllegalStateException("The sign-in has expired"));
        }
        displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }
}
