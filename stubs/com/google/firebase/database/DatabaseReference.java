/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: a path into the
 * in-memory tree; writes go to the tree and wake the listeners whose data changed. Not the real
 * API's implementation.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** Slashes separate levels ("a/b"); empty segments are ignored. */
    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        path.addAll(Nodes.parsePath(pathString));
        return new DatabaseReference(mDatabase, path);
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Nodes.pushId());
    }

    /**
     * Stores a String, Boolean, number, Map, List or bean (public getters and fields) here;
     * null deletes.
     */
    public void setValue(Object value) {
        mDatabase.write(mPath, Nodes.fromJava(value));
    }

    public void removeValue() {
        mDatabase.write(mPath, null);
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder("https://database.stand-in");
        for (String segment : mPath) {
            url.append('/').append(segment);
        }
        return mPath.isEmpty() ? url.append('/').toString() : url.toString();
    }
}
