/*
 * Stand-in for the Firebase Realtime Database client's Query: a location plus an order
 * (orderByKey / orderByChild), bounds (startAt / equalTo) and a limit (limitToFirst), evaluated
 * against the in-memory tree. Not the real API's implementation.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each builder call returns a new Query and leaves the receiver unchanged. FirebaseDatabase calls
 * snapshot with its current root when a listener is added and after each write.
 */
public class Query {

    private static final int ORDER_DEFAULT = 0;
    private static final int ORDER_KEY = 1;
    private static final int ORDER_CHILD = 2;

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    private final int mOrderBy;
    private final List<String> mOrderPath;
    private final boolean mHasStart;
    private final Object mStart;
    private final boolean mHasEnd;
    private final Object mEnd;
    private final int mLimit;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, ORDER_DEFAULT, null, false, null, false, null, -1);
    }

    private Query(FirebaseDatabase database, List<String> path, int orderBy, List<String> orderPath,
                  boolean hasStart, Object start, boolean hasEnd, Object end, int limit) {
        mDatabase = database;
        mPath = Collections.unmodifiableList(new ArrayList<>(path));
        mOrderBy = orderBy;
        mOrderPath = orderPath;
        mHasStart = hasStart;
        mStart = start;
        mHasEnd = hasEnd;
        mEnd = end;
        mLimit = limit;
    }

    public Query orderByKey() {
        checkNoOrder();
        checkKeyBound(mHasStart, mStart);
        checkKeyBound(mHasEnd, mEnd);
        return new Query(mDatabase, mPath, ORDER_KEY, null, mHasStart, mStart, mHasEnd, mEnd,
                mLimit);
    }

    public Query orderByChild(String path) {
        checkNoOrder();
        List<String> orderPath = Nodes.parsePath(path);
        if (orderPath.isEmpty()) {
            throw new IllegalArgumentException("Can't use '" + path + "' as a path for orderByChild");
        }
        return new Query(mDatabase, mPath, ORDER_CHILD, orderPath, mHasStart, mStart, mHasEnd, mEnd,
                mLimit);
    }

    public Query startAt(String value) {
        return withStart(value);
    }

    public Query startAt(double value) {
        return withStart(Nodes.fromJava(value));
    }

    public Query equalTo(String value) {
        return withStart(value).withEnd(value);
    }

    public Query equalTo(boolean value) {
        return withStart(value).withEnd(value);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (mLimit != -1) {
            throw new IllegalArgumentException("Can't call limitToFirst on a query with a limit");
        }
        return new Query(mDatabase, mPath, mOrderBy, mOrderPath, mHasStart, mStart, mHasEnd, mEnd,
                limit);
    }

    /** Accepted and ignored: all data is local. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(this, listener);
    }

    private Query withStart(Object value) {
        if (mHasStart) {
            throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        }
        checkKeyBound(true, value);
        return new Query(mDatabase, mPath, mOrderBy, mOrderPath, true, value, mHasEnd, mEnd, mLimit);
    }

    private Query withEnd(Object value) {
        if (mHasEnd) {
            throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        }
        checkKeyBound(true, value);
        return new Query(mDatabase, mPath, mOrderBy, mOrderPath, mHasStart, mStart, true, value,
                mLimit);
    }

    private void checkNoOrder() {
        if (mOrderBy != ORDER_DEFAULT) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
    }

    private void checkKeyBound(boolean has, Object value) {
        if (mOrderBy == ORDER_KEY && has && !(value instanceof String)) {
            throw new IllegalArgumentException(
                    "You must use startAt(String value), endAt(String value) or equalTo(String "
                            + "value) in combination with orderByKey(). Other type of values or "
                            + "using the version with 2 parameters is not supported");
        }
    }

    // Identifies the query for removeEventListener: same location and same parameters.
    String spec() {
        StringBuilder spec = new StringBuilder();
        for (String segment : mPath) {
            spec.append('/').append(segment);
        }
        spec.append("?order=").append(mOrderBy).append(':').append(mOrderPath);
        if (mHasStart) {
            spec.append("&start=").append(bound(mStart));
        }
        if (mHasEnd) {
            spec.append("&end=").append(bound(mEnd));
        }
        return spec.append("&limit=").append(mLimit).toString();
    }

    private static String bound(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName() + ":" + value;
    }

    // The data this query sees in the given tree, children in query order.
    DataSnapshot snapshot(Object root) {
        DatabaseReference ref = new DatabaseReference(mDatabase, mPath);
        Object node = Nodes.childAt(root, mPath);
        if (!(node instanceof Map)) {
            return new DataSnapshot(ref, node, Collections.<String>emptyList());
        }
        // The real client orders by priority when no orderBy call was made and accepts startAt or
        // equalTo there. This stub throws instead, and only when a snapshot is taken over a map
        // node, not when the query is built.
        if (mOrderBy == ORDER_DEFAULT && (mHasStart || mHasEnd)) {
            throw new UnsupportedOperationException(
                    "The database stand-in supports startAt/equalTo only after orderByKey or orderByChild");
        }
        final Map<String, Object> children = Nodes.asMap(node);
        List<String> keys = new ArrayList<>(children.keySet());
        if (mOrderBy == ORDER_CHILD) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int c = Nodes.compareValues(orderValue(children.get(a)), orderValue(children.get(b)));
                    return c != 0 ? c : Nodes.compareKeys(a, b);
                }
            });
        } else {
            Collections.sort(keys, Nodes.KEY_ORDER);
        }
        if (!mHasStart && !mHasEnd && mLimit == -1) {
            return new DataSnapshot(ref, node, keys);
        }
        Map<String, Object> kept = new HashMap<>();
        List<String> keptKeys = new ArrayList<>();
        for (String key : keys) {
            if (mLimit != -1 && keptKeys.size() >= mLimit) {
                break;
            }
            if (mHasStart && compareToBound(key, children.get(key), mStart) < 0) {
                continue;
            }
            if (mHasEnd && compareToBound(key, children.get(key), mEnd) > 0) {
                continue;
            }
            kept.put(key, children.get(key));
            keptKeys.add(key);
        }
        return new DataSnapshot(ref, kept.isEmpty() ? null : kept, keptKeys);
    }

    private Object orderValue(Object child) {
        return Nodes.childAt(child, mOrderPath);
    }

    private int compareToBound(String key, Object child, Object bound) {
        if (mOrderBy == ORDER_KEY) {
            return Nodes.compareKeys(key, (String) bound);
        }
        return Nodes.compareValues(orderValue(child), bound);
    }
}
