// Stands in for FirebaseUI Auth's IdpResponse (the sign-in screen's answer; the stand-in's carries nothing).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private IdpResponse() {
    }

    /** Null when the sign-in screen returned no intent. */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : new IdpResponse();
    }
}
