/*
 * Stand-in for Firebase Instance ID: getToken gives a token generated once per process.
 * Not Google's implementation.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static String sToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Made on first call ("token-" and 32 hex digits), then the same for the whole process. */
    public synchronized String getToken() {
        if (sToken == null) {
            sToken = "token-" + UUID.randomUUID().toString().replace("-", "");
        }
        return sToken;
    }
}
