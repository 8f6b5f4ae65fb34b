/*
 * Stand-in for Firebase Auth's FirebaseUser: a signed-in account (uid, email, anonymous flag)
 * made by the FirebaseAuth stand-in. Not Google's implementation.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String mUid;
    private final String mEmail;
    private final boolean mAnonymous;

    FirebaseUser(String uid, String email, boolean anonymous) {
        mUid = uid;
        mEmail = email;
        mAnonymous = anonymous;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Null for an anonymous user.
     */
    public String getEmail() {
        return mEmail;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + mUid + ", email=" + mEmail + ", anonymous=" + mAnonymous + "}";
    }
}
