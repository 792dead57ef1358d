// Stands in for FirebaseUI Auth's AuthUI: builds the intent that opens the sign-in stand-in (SignInActivity).
package com.firebase.ui.auth;

import android.content.Intent;

public class AuthUI {
    private static AuthUI instance;

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN");
        }
    }
}
