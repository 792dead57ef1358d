// Stands in for Firebase Authentication's FirebaseAuth: nobody is signed in unless a test sets the user.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Test hook: signs this user in (null signs out). */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
