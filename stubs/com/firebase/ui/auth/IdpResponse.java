/*
 * Stand-in for FirebaseUI Auth's IdpResponse: the outcome the sign-in screen puts on its result
 * Intent, either the signed-in email or an error. Not the FirebaseUI implementation.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private static final String EXTRA_EMAIL = "com.firebase.ui.auth.standin.EMAIL";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.standin.ERROR_CODE";

    private final String mEmail;
    private final FirebaseUiException mError;

    private IdpResponse(String email, FirebaseUiException error) {
        mEmail = email;
        mError = error;
    }

    /**
     * Null when the Intent is null or carries no response (the user backed out).
     */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            int code = resultIntent.getIntExtra(EXTRA_ERROR_CODE, 0);
            return new IdpResponse(null, new FirebaseUiException(code, "Sign-in failed, code " + code));
        }
        if (resultIntent.hasExtra(EXTRA_EMAIL)) {
            return new IdpResponse(resultIntent.getStringExtra(EXTRA_EMAIL), null);
        }
        return null;
    }

    /**
     * Null for a successful sign-in.
     */
    public FirebaseUiException getError() {
        return mError;
    }

    /** The result Intent of a successful email sign-in. */
    static Intent successIntent(String email) {
        return new Intent().putExtra(EXTRA_EMAIL, email);
    }

    /**
     * Stand-in only: a result Intent carrying a failure with the given code, so a test can hand
     * an error response to onActivityResult (the stand-in screen itself never fails).
     */
    public static Intent standInErrorIntent(int errorCode) {
        return new Intent().putExtra(EXTRA_ERROR_CODE, errorCode);
    }
}
