/*
 * Stand-in for the Firebase Realtime Database client: an in-memory tree seeded from a JSON file;
 * not the real API's implementation. One tree per process, read on first use from the file named
 * by the system property firebase.database.seed (unset: an empty database). Listener callbacks
 * are posted to the main looper, never run inside the call that registers them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {

    private static final String SEED_PROPERTY = "firebase.database.seed";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object mRoot;
    private boolean mSeeded;
    private final List<Registration> mRegistrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Nodes.parsePath(path));
    }

    /** Accepted and ignored: the stand-in keeps everything in memory anyway. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * Not part of the real API: drops all data and listeners, so the next use reads the seed file
     * again. References handed out earlier stay usable.
     */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            for (Registration registration : INSTANCE.mRegistrations) {
                registration.active = false;
            }
            INSTANCE.mRegistrations.clear();
            INSTANCE.mRoot = null;
            INSTANCE.mSeeded = false;
        }
    }

    private void ensureSeeded() {
        if (mSeeded) {
            return;
        }
        mSeeded = true;
        String seed = System.getProperty(SEED_PROPERTY);
        if (seed == null || seed.isEmpty()) {
            return;
        }
        try {
            mRoot = Nodes.fromJson(Nodes.MAPPER.readTree(new File(seed)));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the database seed " + seed, e);
        }
    }

    // Stores value (tree form, null deletes) at path, then queues an event for every value
    // listener whose data changed.
    void write(List<String> path, Object value) {
        List<Registration> changed = new ArrayList<>();
        List<DataSnapshot> snapshots = new ArrayList<>();
        synchronized (this) {
            ensureSeeded();
            mRoot = Nodes.with(mRoot, path, 0, value);
            for (Registration registration : mRegistrations) {
                if (registration.single) {
                    continue;
                }
                DataSnapshot snapshot = registration.query.snapshot(mRoot);
                Object node = snapshot.node();
                if (node == null ? registration.last != null : !node.equals(registration.last)) {
                    registration.last = node;
                    changed.add(registration);
                    snapshots.add(snapshot);
                }
            }
        }
        for (int i = 0; i < changed.size(); i++) {
            post(changed.get(i), snapshots.get(i));
        }
    }

    void addListener(Query query, ValueEventListener listener, boolean single) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        Registration registration = new Registration(query, listener, single);
        DataSnapshot snapshot;
        synchronized (this) {
            ensureSeeded();
            snapshot = query.snapshot(mRoot);
            registration.last = snapshot.node();
            mRegistrations.add(registration);
        }
        post(registration, snapshot);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        String spec = query.spec();
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            Registration registration = mRegistrations.get(i);
            if (registration.listener == listener && registration.query.spec().equals(spec)) {
                registration.active = false;
                mRegistrations.remove(i);
            }
        }
    }

    private void post(final Registration registration, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registration.active) {
                        return;
                    }
                    if (registration.single) {
                        registration.active = false;
                        mRegistrations.remove(registration);
                    }
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
