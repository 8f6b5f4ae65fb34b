/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory stand-in never
 * cancels a listener, so nothing creates one today; it exists for onCancelled's signature.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
