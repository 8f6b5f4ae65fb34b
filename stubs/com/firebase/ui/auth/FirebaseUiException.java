/*
 * Stand-in for FirebaseUI Auth's FirebaseUiException: a sign-in failure with an error code.
 * Not the FirebaseUI implementation.
 */
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int mErrorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
