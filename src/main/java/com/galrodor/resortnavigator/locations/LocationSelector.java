package com.galrodor.resortnavigator.locations;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the listed campground locations sorted by distance from the device, with a search box.
 * Until a location fix arrives, distances are measured from the default coordinates held in string
 * resources.
 */
public class LocationSelector extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this screen. It starts with time 0, which makes
     * the 10-minute age check below fail and request a fresh fix whenever no last-known network
     * location replaces it.
     */
    private static Location mLocation = new Location("");
    private static ArrayList<String> favoritesList = new ArrayList<>();
    /**
     * The adapter is given this same list object. Its filter() clears and refills it, so these
     * contents change as the user types.
     */
    private static ArrayList<CampgroundLocation> jLocations;
    private Activity mContext;
    private RecyclerView mRecyclerView;
    private LocationSelectorAdapter mLocationAdapter;
    private LocationListener mLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Get database reference
        DatabaseReference mDBRef = FirebaseUtils.getDatabaseRef(LocationSelector.this);

        // These resources must hold plain decimal numbers, or parseDouble throws. They are set
        // before any permission check so sorting always has a reference point, even when location
        // is denied.
        mLocation.setLatitude(Double.parseDouble(getString(R.string.campground_selector_default_lat)));
        mLocation.setLongitude(Double.parseDouble(getString(R.string.campground_selector_default_long)));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selector);
        // A tap on the splash image puts its link on this screen's intent: open it once.
        if (savedInstanceState == null && getIntent().hasExtra("openURL")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("openURL"))));
        }

        mContext = this;
        // Check for permissions
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Inside the rationale branch, the request is made only when OK is tapped, because the
            // snackbar stays up indefinitely.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                Snackbar.make(findViewById(R.id.linearLayout), R.string.location_permission_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(mContext,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                            }
                        })
                        .show();
            } else {
                // Request code 0 is not checked in onRequestPermissionsResult, so any result
                // triggers getLocation().
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        } else {
            // Location permissions granted - get location
            getLocation();
        }
        // Enable easy access to campgrounds
        mDBRef.child("campground-locations").keepSynced(true);

        // Only children with listed == true are returned. The query is read once, so later
        // database changes do not reach this list until the screen is created again.
        final Query locationQuery = mDBRef.child("campground-locations").orderByChild("listed").equalTo(true);

        locationQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A new list replaces the static one on each callback. This drops any earlier
                // contents.
                jLocations = new ArrayList<CampgroundLocation>();
                for (DataSnapshot resortSnapshot: dataSnapshot.getChildren()) {
                    CampgroundLocation campgroundLocation = resortSnapshot.getValue(CampgroundLocation.class);
                    // The database key becomes the ID. The adapter uses it for the user's favorite
                    // path and topic subscriptions.
                    campgroundLocation.setID(resortSnapshot.getKey());
                    jLocations.add(campgroundLocation);
                }
                // The list view is set up only once data has arrived. Until then mLocationAdapter
                // is null, and fillLocations() does nothing.
                mRecyclerView = findViewById(R.id.recycler_view);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                // Sorted by whatever mLocation holds at this moment: the defaults, the last-known
                // location or a fresh fix.
                mLocationAdapter = new LocationSelectorAdapter(mContext, LocationSelector.sortLocations(jLocations, mLocation.getLatitude(), mLocation.getLongitude()), mLocation);
                mRecyclerView.setAdapter(mLocationAdapter);
                // The filter is wired only now because its listener calls mLocationAdapter, which
                // would otherwise be null.
                createFilter();

            }

            // Errors are ignored. No adapter or filter is created, so the list stays empty.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void createFilter() {
        // Get reference to search menu item
        final SearchView searchView = findViewById(R.id.search_filter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself. Filtering
                // already happened on each change.
                return false;
            }

            // Every time the query text changes, finds the best matches from the whole lot of locations by comparing
            // the lower case query to the lower case strings of all possible location returns, creates an array of these
            // best matches to be passed to the list adapter
            @Override
            public boolean onQueryTextChange(String newText) {
                //get the text user entered in the filter
                String text = searchView.getQuery().toString().toLowerCase(Locale.getDefault());
                // The text is lower-cased here because filter() compares it against lower-cased
                // fields without converting it.
                mLocationAdapter.filter(text);
                return false;
            }
        });
        // When the search field gains focus, the expanded image is hidden
        // so the previously float image doesn't display while the filter query is running
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mContext.findViewById(R.id.expandedImage).setVisibility(View.GONE);
                }
            }
        });
    }

    // This returns a locations object array sorted by distance from current location
    private static List<CampgroundLocation> sortLocations(List<CampgroundLocation> locationList, final double currentLatitude, final double currentLongitude) {
        // Sorts the given list in place and returns that same list. Each comparison recomputes
        // both distances in metres (results[0]), so a list of n items costs about n log n distance
        // calls.
        Collections.sort(locationList, new Comparator<CampgroundLocation>() {
            @Override
            public int compare(CampgroundLocation locationA, CampgroundLocation locationB) {
                float[] distanceA = new float[3];
                Location.distanceBetween(currentLatitude, currentLongitude, locationA.getLatitude(), locationA.getLongitude(), distanceA);
                Float distanceToA = distanceA[0];
                float[] distanceB = new float[3];
                Location.distanceBetween(currentLatitude, currentLongitude, locationB.getLatitude(), locationB.getLongitude(), distanceB);
                return distanceToA.compareTo(Float.valueOf(distanceB[0]));
            }
        });
        return locationList;
    }

    // Updates the locations each with the new sort order (fires after user has granted permission for location services
    // or location services have been turned on)
    private void fillLocations() {
        // A fix can arrive before the database query returns. Skipping here is fine, because the
        // adapter sorts by the latest mLocation when it is created.
        if (mLocationAdapter != null) {
            mLocationAdapter.updateData(sortLocations(jLocations, mLocation.getLatitude(), mLocation.getLongitude()), mLocation);
        }
    }

    private void getLocation() {
        // Either fine or coarse permission is enough. With neither, nothing happens and the list
        // keeps the default ordering.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Only the network provider is consulted. A null result keeps the previous mLocation.
            if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // If last location was more than 10 mins ago, the location has to be refreshed
            if (mLocation.getTime() + 600000 < Calendar.getInstance().getTimeInMillis()) {

                mLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null) {
                            mLocation = location;
                        }
                        // Listening stops after the first callback, so this is a one-shot fix that
                        // re-sorts the list once.
                        locationManager.removeUpdates(this);
                        fillLocations();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };

                // A minimum time and distance of 0 ask for the first update as soon as the
                // provider has one.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);

            }
            else {
                // The location is recent enough, so the list is re-sorted right away without
                // waiting for an update.
                fillLocations();
            }
        }
    }

    // A fix still awaited and the rows' favorite listeners are dropped with the screen.
    @Override
    protected void onDestroy() {
        if (mLocationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    // Called once the user has granted or denied permissions, kicks off the getLocation method
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getLocation() re-checks permission itself, so a denied request ends there without
        // effect.
        getLocation();
    }
}
