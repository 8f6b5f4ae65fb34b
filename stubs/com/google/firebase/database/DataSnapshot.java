/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: an unchanging copy of the
 * data at a location or query when an event was raised. Not the real API's implementation.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {

    private final DatabaseReference mRef;
    private final Object mNode;
    private final List<String> mKeys;

    // keys: the children in the order getChildren() gives them.
    DataSnapshot(DatabaseReference ref, Object node, List<String> keys) {
        mRef = ref;
        mNode = node;
        mKeys = keys;
    }

    Object node() {
        return mNode;
    }

    public DataSnapshot child(String path) {
        Object child = Nodes.childAt(mNode, Nodes.parsePath(path));
        return new DataSnapshot(mRef.child(path), child, Nodes.sortedKeys(child));
    }

    public boolean hasChild(String path) {
        return Nodes.childAt(mNode, Nodes.parsePath(path)) != null;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public boolean exists() {
        return mNode != null;
    }

    public long getChildrenCount() {
        return mKeys.size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : mKeys) {
            Object child = Nodes.asMap(mNode).get(key);
            children.add(new DataSnapshot(mRef.child(key), child, Nodes.sortedKeys(child)));
        }
        return children;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    /**
     * The data as plain Java: Map<String, Object> for objects (lists for array-like ones), String,
     * Long, Double or Boolean; null when there is no data.
     */
    public Object getValue() {
        return Nodes.toJava(mNode, mKeys);
    }

    /** The data mapped onto valueType (a bean through its setters and public fields, or a boxed type). */
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value == null) {
            return null;
        }
        return Nodes.MAPPER.convertValue(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
