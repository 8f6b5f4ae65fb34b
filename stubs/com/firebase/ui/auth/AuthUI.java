/*
 * Stand-in for FirebaseUI Auth's AuthUI: signs out through the FirebaseAuth stand-in and builds
 * the Intent for StubSignInActivity, the stand-in sign-in screen (email only). Not the FirebaseUI
 * implementation; it has the members the app calls.
 */
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    /** Provider ids as FirebaseUI names them. */
    public static final String GOOGLE_PROVIDER = "google.com";
    public static final String FACEBOOK_PROVIDER = "facebook.com";
    public static final String EMAIL_PROVIDER = "password";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * Signs out of the FirebaseAuth stand-in at once; the returned task is already complete.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Builds the Intent that starts StubSignInActivity. The providers, logo and theme travel as
     * extras; the terms-of-service URL and the Smart Lock flags are accepted and ignored.
     */
    public static class SignInIntentBuilder {
        private final ArrayList<String> mProviders = new ArrayList<>();
        private int mLogo;
        private int mTheme;

        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            mProviders.clear();
            for (IdpConfig config : configs) {
                mProviders.add(config.getProviderId());
            }
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            mLogo = logo;
            return this;
        }

        public SignInIntentBuilder setTosUrl(String tosUrl) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Intent build() {
            // The builder gets no Context, so the application's own is used, as the real
            // library does through its app instance.
            Context context = ActivityThread.currentApplication();
            if (context == null) {
                throw new IllegalStateException("No application is running");
            }
            Intent intent = new Intent(context, StubSignInActivity.class);
            intent.putStringArrayListExtra(StubSignInActivity.EXTRA_PROVIDERS, new ArrayList<>(mProviders));
            intent.putExtra(StubSignInActivity.EXTRA_LOGO, mLogo);
            intent.putExtra(StubSignInActivity.EXTRA_THEME, mTheme);
            return intent;
        }
    }

    /**
     * One sign-in provider. Only the email provider is offered by the stand-in screen.
     */
    public static class IdpConfig {
        private final String mProviderId;

        IdpConfig(String providerId) {
            mProviderId = providerId;
        }

        public String getProviderId() {
            return mProviderId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(GOOGLE_PROVIDER);
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig(FACEBOOK_PROVIDER);
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(EMAIL_PROVIDER);
            }
        }
    }
}
