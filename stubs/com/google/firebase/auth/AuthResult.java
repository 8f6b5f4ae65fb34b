/*
 * Stand-in for Firebase Auth's AuthResult: what a finished sign-in task gives. Not Google's
 * implementation.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
