/*
 * Stand-in for Firebase Auth: the sign-in state of this process, kept in memory. Not Google's
 * implementation; it has the members the app calls plus a few hooks marked "stand-in only".
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // One signed-in user per process, null when nobody is signed in.
    private static FirebaseUser sCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return sCurrentUser;
        }
    }

    /**
     * The current user's uid, or null when nobody is signed in.
     */
    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /**
     * Completes on the main looper, never inside this call. An anonymous user already signed in
     * is kept; otherwise a new anonymous user with a random uid (32 hex digits) replaces whoever
     * was signed in.
     */
    public Task<AuthResult> signInAnonymously() {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final FirebaseUser user;
                synchronized (FirebaseAuth.class) {
                    if (sCurrentUser == null || !sCurrentUser.isAnonymous()) {
                        String uid = UUID.randomUUID().toString().replace("-", "");
                        sCurrentUser = new FirebaseUser(uid, null, true);
                    }
                    user = sCurrentUser;
                }
                source.setResult(new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                });
            }
        });
        return source.getTask();
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) {
            sCurrentUser = null;
        }
    }

    /**
     * Stand-in only (no such call in Firebase): signs in the email account at once, replacing
     * whoever was signed in. The email is trimmed and lower-cased; the uid is
     * {@link #standInUidForEmail(String)}. Used by the stand-in sign-in screen and by tests.
     */
    public static FirebaseUser standInSignInWithEmail(String email) {
        String normalized = email.trim().toLowerCase(Locale.US);
        FirebaseUser user = new FirebaseUser(standInUidForEmail(normalized), normalized, false);
        synchronized (FirebaseAuth.class) {
            sCurrentUser = user;
        }
        return user;
    }

    /**
     * Stand-in only: the uid an email account gets. Rule: the email trimmed and lower-cased,
     * every character other than A-Z, a-z, 0-9 replaced by '-', prefixed with "uid-". So
     * "Staff@Example.com" has the uid "uid-staff-example-com".
     */
    public static String standInUidForEmail(String email) {
        String normalized = email.trim().toLowerCase(Locale.US);
        return "uid-" + normalized.replaceAll("[^A-Za-z0-9]", "-");
    }

    /**
     * Stand-in only: signs out, for tests that must start with nobody signed in.
     */
    public static void standInReset() {
        synchronized (FirebaseAuth.class) {
            sCurrentUser = null;
        }
    }
}
