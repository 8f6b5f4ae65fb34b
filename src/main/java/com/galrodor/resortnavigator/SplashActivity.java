/*
 * Shows a weighted-random splash image, signs the user in (anonymously when nobody is signed in),
 * asks for fine location permission and loads the campground location before opening the next
 * screen. onCreate picks the image and, after the display delay, starts a one-shot database read;
 * the first onResume runs the login logic, which sets mIntent and raises totalAsyncTasks for each
 * extra step it starts. Each step, whether it succeeds, fails or is cancelled, increments
 * asyncsCompleted and compares it with totalAsyncTasks, and whichever step reaches the total
 * starts mIntent and finishes this activity. Location settings read from the database are written
 * to the shared preferences before the next screen opens.
 */
package com.galrodor.resortnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrodor.resortnavigator.locations.LocationSelector;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.user.AuthUIActivity;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.SubscriptionGeofence;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import static com.galrodor.resortnavigator.StringConstants.CAMPGROUND_TIME_ZONE;
import static com.galrodor.resortnavigator.StringConstants.COLOR_ACCENT;
import static com.galrodor.resortnavigator.StringConstants.COLOR_BACKGROUND;
import static com.galrodor.resortnavigator.StringConstants.COLOR_PRIMARY;
import static com.galrodor.resortnavigator.StringConstants.CURRENT_GUEST_TOPIC_KEY;
import static com.galrodor.resortnavigator.StringConstants.CURRENT_LOCATION_ID;
import static com.galrodor.resortnavigator.StringConstants.CURRENT_LOCATION_JSON;
import static com.galrodor.resortnavigator.StringConstants.CURRENT_LOCATION_PARCEL;
import static com.galrodor.resortnavigator.StringConstants.ICON_SET;

/**
 * Holds the splash image up while it waits for several asynchronous steps. The next activity
 * (GridMenuActivity or LocationSelector, held in mIntent) is started only when asyncsCompleted equals
 * totalAsyncTasks.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    private DatabaseReference dbRef;
    /**
     * Steps counted so far; all updates and checks run in callbacks on the main thread, so each
     * equality check sees the latest count.
     */
    private int asyncsCompleted = 0;
    /**
     * Starts at 2 (the splash delay read and the login step) and is raised by one for each
     * location read or permission request started.
     */
    private int totalAsyncTasks = 2;
    /**
     * Built synchronously in runUserLoginLogic, so it is set before the user can tap the splash
     * image, whose click handler adds an extra to it.
     */
    private Intent mIntent;
    private Activity mContext;
    /**
     * Stays empty unless the app runs in single-location mode, where it becomes app_db_location.
     */
    private String locationId="";
    private SharedPreferences sharedPref;
    /**
     * Shared by runUserLoginLogic and the location-read callbacks; each path calls apply on its
     * own writes.
     */
    private SharedPreferences.Editor editor;
    private Boolean isFavoriteLocation;
    private CampgroundLocation savedLocation;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Must match the requestCode check in onRequestPermissionsResult, or the permission step would
     * never be counted.
     */
    private static final int REQUEST_LOCATION = 1106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Query query;

        mContext=this;
        dbRef = FirebaseUtils.getDatabaseRef(this);

        sharedPref = getSharedPreferences("resort_navigator",Context.MODE_PRIVATE);
        // Null means no location was saved, so the user is treated as having no favorite and
        // savedLocation stays an empty object.
        String JSONLocation=sharedPref.getString(CURRENT_LOCATION_JSON,null);

        savedLocation = new CampgroundLocation();
        if (JSONLocation==null)
        {
            isFavoriteLocation=false;
        }
        else
        {
            Gson gson = new Gson();
            savedLocation = gson.fromJson(JSONLocation,CampgroundLocation.class);
            isFavoriteLocation=savedLocation.getFavorite();
        }

        editor=sharedPref.edit();

        // Boolean.parseBoolean is true only for "true" in any case, so any other value selects
        // single-location mode using app_db_location.
        if (!Boolean.parseBoolean(getString(R.string.campground_selector_enable)))
        {
            String loc=getString(R.string.app_db_location);
            DatabaseReference ref = dbRef.child("campground-locations").child(loc);
            ref.keepSynced(true);
            query = dbRef.child("location-data").child(loc).child("main-menu").orderByChild("grid").equalTo(true);
        }
        else
        {
            // Without a favorite the whole location set is read; with one, only that location's
            // grid menu items are read.
            if (!isFavoriteLocation) {
                query = dbRef.child(getString(R.string.location_set));
            }
            else{
                query = dbRef
                        .child("location-data")
                        .child(savedLocation.getID())
                        .child("main-menu")
                        .orderByChild("grid")
                        .equalTo(true);
            }
        }

        // The resource holds whole seconds, e.g. "3" gives 3000 ms; zero or less skips the image
        // and the delayed read.
        final int SPLASH_DISPLAY_LENGTH = 1000 * (Integer.parseInt(getString(R.string.splash_string_display_time_in_seconds)));

        if (SPLASH_DISPLAY_LENGTH > 0) {
            // Pick a splash screen at random, weighted by the configured percentages
            String[] percentages = getResources().getStringArray(R.array.splash_screen_percentages);
            // Example with percentages {"70","30"} and n = 85: at p = 0 count is 70 and 85 < 70
            // fails; at p = 1 count is 100, so target = 1. If the entries sum to less than 100 and
            // n is at least the sum, target stays 0.
            int n = new Random().nextInt(100);
            int target = 0;
            int count = 0;

            for (int p = 0; p < percentages.length; p++) {
                count += Integer.parseInt(percentages[p]);
                if ((n < count)) {
                    target = p;
                    break;
                }
            }
            // The background, image and URL arrays are indexed by the same target, so they must
            // have at least as many entries as the percentages array.
            imageView.setBackgroundColor(Color.parseColor(getResources().getStringArray(R.array.splash_screen_background)[target]));

            final String splashImage = getResources().getStringArray(R.array.splash_screen_image)[target];
            // getIdentifier resolves the image name to a drawable id in this package at run time.
            imageView.setImageResource(mContext.getResources().getIdentifier(splashImage, "drawable", mContext.getPackageName()));

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("splash_screen", splashImage);
            mFirebaseAnalytics.logEvent("view_item", bundle);

            final String splashScreenURL =getResources().getStringArray(R.array.splash_screen_urls)[target];

            if (splashScreenURL !=null && !splashScreenURL.equals("")) {

                try {
                    // The URL object only validates the string; a malformed URL leaves the image
                    // without a click handler and just prints a message.
                    URL url=new URL(splashScreenURL);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("splash_screen_click", splashImage);
                            mFirebaseAnalytics.logEvent("view_item", bundle);

                            // The tap does not leave the splash; it only asks the next activity to
                            // open this URL once the steps finish.
                            mIntent.putExtra("openURL", splashScreenURL);

                        }
                    });
                }
                catch (MalformedURLException m){
                    System.out.println("No valid URL for " +splashImage);
                }
            }

            setContentView(imageView);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts only after the display delay, so the splash stays up for at least
                    // that time plus the time this read takes.
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            asyncsCompleted++;
                            if (asyncsCompleted == totalAsyncTasks) {
                                startActivityAfterLogin();
                            }


                        }

                        // A cancelled read is counted too, so the splash still moves on.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            asyncsCompleted++;
                            if (asyncsCompleted == totalAsyncTasks) {
                                startActivityAfterLogin();
                            }
                        }
                    });

                }
            }, SPLASH_DISPLAY_LENGTH);
        }
        else {
            // With no splash delay, this step counts at once in onCreate, before onResume runs the
            // login logic.
            asyncsCompleted++;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume runs it (it sets mIntent): the resume after the permission dialog
        // would count its steps again.
        if (mIntent == null) {
            runUserLoginLogic();
        }
    }

    /**
     * Runs on the first onResume.
     */
    private void runUserLoginLogic()
    {

        // The users node is unsynced as a whole, and only the signed-in user's own child is kept
        // synced below.
        final DatabaseReference dbUsers = FirebaseUtils.getDatabaseRef(this).child("users");

        DatabaseReference temp;
        dbUsers.keepSynced(false);

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth != null) {
            if (auth.getCurrentUser() != null) {
                if (auth.getCurrentUser().getUid().length() > 0) {
                    temp=dbUsers.child(auth.getCurrentUser().getUid());
                    temp.keepSynced(true);
                }
            }
        }
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null) {
            // Runs after anonymous sign-in, successful or not; the login step is counted in either
            // case.
            final OnCompleteListener<AuthResult> signInListener = new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        FirebaseUser currentUser  = auth.getCurrentUser();
                        if (currentUser != null) {
                            // Called before the count below, so a permission request raises
                            // totalAsyncTasks before this callback checks the total.
                            requestLocationPermissions();

                            dbUsers.child(auth.getCurrentUser().getUid()).keepSynced(true);
                            AuthUIActivity.updateUser(dbUsers.child(currentUser.getUid()));
                            // Only runs for a freshly signed-in anonymous user.
                            AuthUIActivity.removeUserAuthorization(currentUser.getUid(),sharedPref);

                            if (!Boolean.parseBoolean(getString(R.string.campground_selector_enable))) {
                                locationId=getString(R.string.app_db_location);
                                DatabaseReference userLocationRef = dbUsers.child(currentUser.getUid()).child("campground-locations").child(locationId);
                                AuthUIActivity.updateUser(userLocationRef);

                                // Only single-location mode subscribes to topics here; in selector
                                // mode locationId stays empty.
                                FirebaseUtils.subscribeToTopics(
                                        userLocationRef,
                                        FirebaseUtils.getDatabaseRef(mContext).child("location-data").child(locationId),
                                        locationId,
                                        mContext);
                            }
                        }
                    }
                    asyncsCompleted++;
                    if (asyncsCompleted == totalAsyncTasks) {
                        startActivityAfterLogin();
                    }
                }
            };

            // The listener is bound to this activity, so it is dropped if the activity stops
            // before sign-in completes.
            auth.signInAnonymously()
                    .addOnCompleteListener(this, signInListener);
        }
        else
        {
            // For an existing user the permission request runs synchronously, before the count and
            // the final total check.
            requestLocationPermissions();

                AuthUIActivity.updateUser(dbUsers.child(currentUser.getUid()));

                if (!Boolean.parseBoolean(getString(R.string.campground_selector_enable))){
                    locationId=getString(R.string.app_db_location);
                    temp = dbUsers.child(currentUser.getUid()).child("campground-locations").child(locationId);
                    AuthUIActivity.updateUser(temp);
                }
                else
                {
                    AuthUIActivity.updateUser(dbUsers.child(currentUser.getUid()));
                }

                FirebaseUtils.checkSubscriptionUpdates(mContext,locationId);
                // locationId is only non-empty in single-location mode, so this runs only when
                // that location is "hart-ranch", location permission is already granted and the
                // "fixSubscriptions" preference (true by default) is still set; clearing the
                // preference makes it run once per install.
                if (locationId.equals("hart-ranch") && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && sharedPref.getBoolean("fixSubscriptions",true)) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("fixSubscriptions",false);
                    editor.putString(CURRENT_LOCATION_ID,locationId);
                    editor.apply();
                    SubscriptionGeofence subscriptionLocation = new SubscriptionGeofence(CURRENT_GUEST_TOPIC_KEY);
                    subscriptionLocation.buildSubscriptionGeofence(locationId, mContext);
                    FirebaseUtils.getUserRef(mContext).child("notificationPermissions").setValue(true);
                }
                // For an existing user the login step counts immediately; the comparison is made
                // at the end, once mIntent is set.
                asyncsCompleted++;
            }

        if (!Boolean.parseBoolean(getString(R.string.campground_selector_enable))){
            // Example: existing user, 2 s splash, single-location mode, permission already
            // granted: total becomes 3, reached by the login count, this read and the delayed
            // splash read.
            totalAsyncTasks++;
            final String defaultLocationId=getString(R.string.app_db_location);

            DatabaseReference ref = dbRef.child("campground-locations").child(defaultLocationId);
            ref.keepSynced(true);
            temp = dbRef.child("campground-locations").child(defaultLocationId);
            // Created before the read starts, so the callback can add the location parcel to it.
            mIntent = new Intent(mContext,GridMenuActivity.class);

            temp.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The snapshot is mapped to CampgroundLocation and its key becomes the ID,
                    // since the key is not a field of the stored value.
                    CampgroundLocation location=dataSnapshot.getValue(CampgroundLocation.class);
                    location.setID(dataSnapshot.getKey());
                    editor.putString(CAMPGROUND_TIME_ZONE,location.getTimeZone());
                    // Color.parseColor converts the stored color string, e.g. "#FF0000", into the
                    // int kept in preferences.
                    editor.putInt(COLOR_ACCENT, Color.parseColor(location.getColorAccent()));
                    editor.putInt(COLOR_BACKGROUND, Color.parseColor(location.getColorBackground()));
                    editor.putInt(COLOR_PRIMARY, Color.parseColor(location.getColorPrimary()));

                    // Probes for a drawable named after the icon set plus "_camper"; getIdentifier
                    // returns 0 when no such drawable exists.
                    int resID = getResources().getIdentifier(location.getIconSet()+"_camper", "drawable", getPackageName());

                    // Fall back to the default icon set if this one has no drawables
                    if (resID == 0) {
                        editor.putString(ICON_SET, getString(R.string.default_icon_set));
                    } else {
                        editor.putString(ICON_SET, location.getIconSet());
                    }

                    editor.apply();
                    FirebaseUtils.updateLocationRef(mContext);

                    // The next screen gets the location both as this parcel and through the
                    // preferences written above.
                    mIntent.putExtra(CURRENT_LOCATION_PARCEL, location);
                    asyncsCompleted++;
                    if (asyncsCompleted == totalAsyncTasks) {
                        startActivityAfterLogin();
                    }
                }

                // A cancelled read is counted too, so the splash still moves on.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    asyncsCompleted++;
                    if (asyncsCompleted == totalAsyncTasks) {
                        startActivityAfterLogin();
                    }
                }
            });
        }
        else
            if (!isFavoriteLocation){

                // Clears the saved location so the selector starts without one; no read is
                // started, so no step is added.
                editor.putString(CURRENT_LOCATION_JSON,null);
                editor.putString(CURRENT_LOCATION_ID,null);
                mIntent = new Intent(mContext, LocationSelector.class);
                editor.apply();
            }
            else{
                // One more step for the favorite location's read.
                totalAsyncTasks++;

                mIntent = new Intent(mContext,GridMenuActivity.class);


                // Uses the ID from the JSON stored in preferences to re-read the favorite's
                // current data.
                temp = dbRef.child("campground-locations").child(this.savedLocation.getID());

                mIntent = new Intent(mContext,GridMenuActivity.class);

                temp.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        CampgroundLocation location=dataSnapshot.getValue(CampgroundLocation.class);
                        // A favorite no longer on the server: the selector opens, as without one.
                        if (location == null) {
                            // setClass changes only the target, so any openURL extra set from a
                            // splash tap is kept.
                            mIntent.setClass(mContext, LocationSelector.class);
                            asyncsCompleted++;
                            if (asyncsCompleted == totalAsyncTasks) {
                                startActivityAfterLogin();
                            }
                            return;
                        }
                        location.setID(dataSnapshot.getKey());
                        // The favorite flag is set again because the server copy does not carry
                        // this user's choice.
                        location.setFavorite(true);
                        editor.putString(CAMPGROUND_TIME_ZONE,location.getTimeZone());
                        editor.putInt(COLOR_ACCENT, Color.parseColor(location.getColorAccent()));
                        editor.putInt(COLOR_BACKGROUND, Color.parseColor(location.getColorBackground()));
                        editor.putInt(COLOR_PRIMARY, Color.parseColor(location.getColorPrimary()));
                        editor.putString(ICON_SET, location.getIconSet());
                        editor.apply();
                        FirebaseUtils.updateLocationRef(mContext);

                        mIntent.putExtra(CURRENT_LOCATION_PARCEL, location);
                        asyncsCompleted++;
                        if (asyncsCompleted == totalAsyncTasks) {
                            startActivityAfterLogin();
                        }
                    }

                    // A cancelled read is counted too, so the splash still moves on.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        asyncsCompleted++;
                        if (asyncsCompleted == totalAsyncTasks) {
                            startActivityAfterLogin();
                        }
                    }
                });
            }

        FirebaseUtils.updateLocationRef(mContext);

        // With no splash delay and nothing fetched, every step may already be counted.
        if (asyncsCompleted == totalAsyncTasks) {
            startActivityAfterLogin();
        }
    }


    private void startActivityAfterLogin() {
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        startActivity(mIntent);
        finish();
    }

    private void requestLocationPermissions() {

        // Nothing is added when the permission is already granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, no request is made and no step is added, so the
            // splash does not wait for a dialog.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){
                // The permission result counts as one more task to wait for
                totalAsyncTasks++;
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes are ignored and never counted.
        if (requestCode == REQUEST_LOCATION) {
            // An empty result, as when the dialog is interrupted, is treated like a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                SubscriptionGeofence subscriptionLocation = new SubscriptionGeofence(CURRENT_GUEST_TOPIC_KEY);
                // Uses whatever locationId holds when the result arrives; it is only non-empty in
                // single-location mode.
                subscriptionLocation.buildSubscriptionGeofence(locationId, mContext);
                FirebaseUtils.getUserRef(mContext).child("notificationPermissions").setValue(true);
            }
            // Counted whether the permission was granted or denied, matching the increment made
            // when the request was sent.
            asyncsCompleted++;
            if (asyncsCompleted == totalAsyncTasks) {
                startActivityAfterLogin();
            }
        }
    }
}
