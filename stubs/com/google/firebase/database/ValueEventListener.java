/*
 * Stand-in for the Firebase Realtime Database client's ValueEventListener: receives the whole
 * data at a location or query. Not the real API's implementation.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
