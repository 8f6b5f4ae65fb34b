/*
 * Runs the sign-in screen and the sign-out path. Without a "signout" extra, a signed-in
 * non-anonymous user just closes the screen, and anyone else gets the FirebaseUI sign-in flow. A
 * successful sign-in records the login time and messaging token on the user's database record,
 * then reloads the user's authorization flags into the "resort_navigator" preferences. With the
 * extra, the activity signs out and finishes, and afterwards signs in anonymously, recording that
 * user and resetting the flags.
 */
package com.galrodor.resortnavigator.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.StringConstants;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.Arrays;

public class AuthUIActivity extends AppCompatActivity {
    private static final String TAG = "AuthUIActivity";

    /**
     * Snackbars from showToast are anchored to this view.
     */
    private View mRootView;
    /**
     * Lets the anonymous listeners reach the activity, e.g. the sign-out callback.
     */
    private Activity mActivity;

    private static final String GOOGLE_TOS_URL = "https://www.google.com/policies/terms/";

    /**
     * Request code that ties the sign-in result in onActivityResult to the launch below.
     */
    private static final int RC_SIGN_IN = 4001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_ui);

        setTitle(R.string.app_name);

        mActivity = this;
        mRootView = findViewById(R.id.root);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mUser = mAuth.getCurrentUser();

        // Sign-out path: the current account is replaced by an anonymous one, once the sign-out
        // is done, and the activity closes without showing the sign-in screen.
        if(getIntent().getBooleanExtra("signout", false)){
            AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    signInAnonymously(mActivity);
                }
            });
            // finish() runs right away, before signOut completes; the listener still holds
            // mActivity for the anonymous sign-in.
            finish();
            // return keeps onCreate from reaching the sign-in launch below.
            return;
        }

        // Check if a user is logged in and not anonymous
        if(mUser != null && !mUser.isAnonymous()){
            // A real account needs nothing more, so the screen closes without setting a result.
            finish();
        } else {
            // Offers three providers; the outcome comes back to onActivityResult under RC_SIGN_IN.
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(Arrays.asList(
                                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                                    new AuthUI.IdpConfig.FacebookBuilder().build(),
                                    new AuthUI.IdpConfig.EmailBuilder().build()))
                            .setLogo(R.drawable.app_logo_96dp)
                            .setTosUrl(GOOGLE_TOS_URL)
                            .setIsSmartLockEnabled(true, true)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // fromResultIntent gives null when the user backed out of the flow, which is why null
            // is reported as cancelled below.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                /* Upon successful login, the user record must be written to database */
                DatabaseReference ref = FirebaseUtils.getUserRef(mActivity);

                /* update user record in database */
                updateUser(ref);

                /* if not a campground selector app, write the campground to database */
                if (!Boolean.parseBoolean(getString(R.string.campground_selector_enable))) {
                    // The flag string goes through Boolean.parseBoolean, so only "true" in any
                    // case counts as enabled; any other value also writes lastLogin and fcmToken
                    // under the user's campground-locations node for app_db_location.
                    String campground = getString(R.string.app_db_location);
                    updateUser(ref.child("campground-locations").child(campground));
                }

                /* get user authorization to database */
                String uid = FirebaseAuth.getInstance().getUid();
                // The authorization read is asynchronous and the finish() below does not wait for
                // it; the flags reach the preferences whenever the database answers.
                setUserAuthorization(uid, mActivity);

                finish();
                return;
            }

            // Past the success branch only cancellations and errors remain; each shows a Snackbar
            // and leaves the activity open.
            if (response == null) {
                showToast(getString(R.string.sign_in_cancelled));
                return;
            }

            // no network
            if (response.getError().getErrorCode() == 1) {
                showToast(getString(R.string.no_internet_connection));
                return;
            }

            // unknown error
            if (response.getError().getErrorCode() == 0) {
                showToast(getString(R.string.unknown_error));
                return;
            }

            // Any error code other than the two above falls through to this generic message.
            showToast(getString(R.string.unknown_sign_in_response));
        }
    }

    private void showToast(String message) {
        Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Both writes go out with no completion listener, so a failed write is not reported; lastLogin
     * is the device clock in epoch milliseconds.
     */
    public static void updateUser(DatabaseReference ref) {
        /* set last login time and FCM token */
        ref.child("lastLogin").setValue(System.currentTimeMillis());
        String token = FirebaseInstanceId.getInstance().getToken();
        ref.child("fcmToken").setValue(token);
    }

    /**
     * Chooses the database id: R.string.app_db by default, or the ID of the CampgroundLocation
     * saved as JSON under "currentLocationJson" when one exists. The flags are cleared before the
     * read, so a flag the database no longer grants ends as false.
     */
    private static void setUserAuthorization(String uid, Context context) {
        SharedPreferences sp = context.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);

        /* determine the current campground database location */
        String appDB = context.getString(R.string.app_db);
        String currentLocationJson = sp.getString("currentLocationJson", null);
        if(currentLocationJson != null) {
            CampgroundLocation location = new Gson().fromJson(currentLocationJson, CampgroundLocation.class);
            appDB = location.getID();
        }

        /* clear user authorization from shared preferences to ensure a fresh write will occur */
        removeUserAuthorization(uid, sp);

        /* set user authorization from database */
        setUserAuthorization(uid, appDB, sp);
    }

    /**
     * Reads user-authorization/users/{uid}/{appDB} once and copies each child's key and boolean
     * value into the preferences. E.g. after removeUserAuthorization has set every listed key to
     * false, a child k=true turns k true, while listed keys absent from the snapshot stay false.
     * Each child is expected to hold a boolean; on cancellation only the error is logged.
     */
    public static void setUserAuthorization(String uid, String appDB, final SharedPreferences sp) {
        DatabaseReference userAuth = FirebaseUtils.getDatabase().getReference()
                .child("user-authorization/users/")
                .child(uid)
                .child(appDB);

        userAuth.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SharedPreferences.Editor editor = sp.edit();

                // A missing or empty node has no children, so nothing is written and any cleared
                // flags stay false.
                for(DataSnapshot snap : dataSnapshot.getChildren()) {
                    editor.putBoolean(snap.getKey(), snap.getValue(Boolean.class));
                }
                editor.apply();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.toString());
            }
        });
    }

    /**
     * Writes false for each key in USER_AUTHORIZATION_ITEMS rather than removing it, so readers
     * see an explicit false; keys outside that list are left unchanged.
     */
    public static void removeUserAuthorization(String uid, SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        for(String key : StringConstants.USER_AUTHORIZATION_ITEMS) {
            editor.putBoolean(key, false);
        }
        editor.apply();
    }

    /**
     * Signs in anonymously and, on success with a user, keeps the user's node synced, stamps login
     * data and clears the flags. For a single-campground app it also records the campground and
     * subscribes to its topics. A failed task does nothing.
     */
    private static void signInAnonymously(final Activity activity) {
        final DatabaseReference dbUsers = FirebaseUtils.getDatabaseRef(activity).child("users"); /* ${DB}/users/ */
        final FirebaseAuth auth = FirebaseAuth.getInstance();

        // Not tied to the activity: it has finished by the time sign-in completes.
        auth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            FirebaseUser user = auth.getCurrentUser();
                            if(user != null) {
                                // keepSynced keeps this user's node cached and refreshed locally
                                // even when no listener is attached.
                                dbUsers.child(auth.getCurrentUser().getUid()).keepSynced(true); /* ${DB}/users/$FirebaseUser.uid/ */

                                /* update user record in database */
                                updateUser(dbUsers.child(user.getUid()));

                                /* remove user authorization from shared preferences with the anonymous uid */
                                removeUserAuthorization(user.getUid(), activity.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE));

                                /* if not a campground selector app, write the campground to database */
                                if (!Boolean.parseBoolean(activity.getString(R.string.campground_selector_enable))) {
                                    String campground = activity.getString(R.string.app_db_location);
                                    DatabaseReference ref = dbUsers.child(user.getUid()).child("campground-locations").child(campground);

                                    /* update user record in database */
                                    updateUser(ref);

                                    /* subscribe to campground FCM Messaging Topics */
                                    DatabaseReference locationRef = FirebaseUtils.getDatabaseRef(activity).child("location-data").child(campground);
                                    // Passes the user's campground node and the campground's
                                    // location-data node to the topic subscription.
                                    FirebaseUtils.subscribeToTopics(ref, locationRef, campground, activity);
                                }
                            }
                        }
                    }
                });
    }
}
