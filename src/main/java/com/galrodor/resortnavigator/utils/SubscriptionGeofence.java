package com.galrodor.resortnavigator.utils;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.List;

/**
 * IntentService with two roles. From an Activity it registers or removes the geofence for a
 * campground location. When started by the geofence PendingIntent, it records entry or exit as the
 * location's "currentGuest" subscription flag.
 */
public class SubscriptionGeofence extends IntentService {
    private static String TAG = "SubscriptionGeofence";

    public static final String TRANSITION_INTENT_SERVICE = "ReceiveTransitionsIntentService";
    private PendingIntent mGeofencePendingIntent;
    private String mLocationId = "";

    /**
     * The system needs this no-argument constructor to create the service when the geofence
     * PendingIntent fires.
     */
    public SubscriptionGeofence() {
        super(TRANSITION_INTENT_SERVICE);
    }

    /**
     * Creates the service with the given worker thread name.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public SubscriptionGeofence(String name) {
        super(name);
    }

    public void removeSubscriptionGeofence(String locationId, final Activity context){
        // Reads the location once to get its full record before removing its geofence.
        DatabaseReference locations = FirebaseUtils.getDatabaseRef(context).child("campground-locations").child(locationId);

        locations.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CampgroundLocation location = dataSnapshot.getValue(CampgroundLocation.class);
                // A location ID with no record has no geofence to remove.
                if (location != null) {
                    // The geofence request ID is the location ID, the snapshot key.
                    location.setID(dataSnapshot.getKey());
                    removeSubscriptionGeofence(location, context);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void removeSubscriptionGeofence(CampgroundLocation location, final Activity context){
        mLocationId = location.getID();

        GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(context);
        // Removing by request ID drops only this location's geofence. The listeners are bound to
        // the Activity, so they are dropped if it stops before the task finishes.
        mGeofencingClient.removeGeofences(Collections.singletonList(location.getID())).addOnSuccessListener(context, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Geofences removed
            }
        })
                .addOnFailureListener(context, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failed to remove geofences
                    }
                });

    }

    public void buildSubscriptionGeofence(String locationPassed, final Activity context){
        mLocationId = locationPassed;
        // Reads the location once. The listener is not kept after the first result.
        DatabaseReference locations = FirebaseUtils.getDatabaseRef(context).child("campground-locations").child(locationPassed);

        locations.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CampgroundLocation location = dataSnapshot.getValue(CampgroundLocation.class);
                // A location ID with no record gets no geofence.
                if (location == null) {
                    return;
                }
                // The snapshot key is the location ID. It is copied onto the object because the
                // geofence request ID comes from getID().
                location.setID(dataSnapshot.getKey());
                buildSubscriptionGeofence(location, context);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void buildSubscriptionGeofence(CampgroundLocation location, final Activity context){
        mLocationId = location.getID();
        // Without fine location permission, no geofence is added and no subscription flag is
        // written.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location currentLocation = null;
        // Only the last known GPS fix is used. If there is none, currentLocation stays null and
        // the guest is treated as outside.
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE );
        if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
        {
            currentLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
        }

        // A latitude, longitude or radius of exactly zero counts as not configured, so nothing is
        // registered or written.
        if(location.getLongitude() == 0.0 || location.getLatitude() == 0.0 || location.getFenceRadius() == 0) return;

        GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(context);
        Geofence mGeofence = new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(location.getID())

                .setCircularRegion(
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getFenceRadius()
                )
                // The geofence never expires.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                // Set the transition types of interest. Alerts are only generated for these
                // transitions. We track entry and exit transitions.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                // Create the geofence.
                .build();

        // Create a GeofencingRequest.
        GeofencingRequest geoReq = new GeofencingRequest.Builder()
                // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
                // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
                // is already inside that geofence.
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)

                // Add the geofences to be monitored by geofencing service.
                .addGeofence(mGeofence)
                .build();

        // Fence centre as a Location, so distanceTo can measure metres from the current fix.
        Location loc = new Location("");
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());

        // The flag is worked out now so it can be written as soon as registration succeeds. For
        // example, with a 100 m radius, a fix 80 m from the centre gives true and 120 m gives
        // false.
        final Boolean isInGeofence = (currentLocation != null && currentLocation.distanceTo(loc) < location.getFenceRadius());


        // On success the computed flag is stored. On failure the flag is set to false.
        mGeofencingClient.addGeofences(geoReq, getGeofencePendingIntent(context)).addOnSuccessListener(context, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Geofences added
                Log.d(TAG, "Created geofence");
                FirebaseUtils.updateSubscription(context, mLocationId, "currentGuest", isInGeofence);
            }
        })
                .addOnFailureListener(context, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failed to add geofences
                        Log.d(TAG, "Failed to create geofence: ");
                        FirebaseUtils.updateSubscription(context, mLocationId, "currentGuest", false);
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Gets a PendingIntent to send with the request to add Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent(Activity context) {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // The same target and request code 0 give the same PendingIntent for every add. It is
        // also cached on this instance.
        Intent intent = new Intent(context, SubscriptionGeofence.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back each time we
        // call addGeofences().
        mGeofencePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    /**
     * Handles incoming intents.
     *
     * @param intent The Intent is provided (inside a PendingIntent) when a geofence added with
     *               addGeofences() reports a transition.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Events with an error are dropped without changing any subscription.
        if (geofencingEvent.hasError()) {
            return;
        }


        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
            geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT){

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // One event can report several fences. Each one updates the location named by its
            // request ID.
            for(int i = 0; i < triggeringGeofences.size(); i ++) {
                Geofence geo = triggeringGeofences.get(i);
                // The request ID is the location ID the geofence was built for.
                String locId = geo.getRequestId();

                // Entering sets currentGuest to true. Exiting sets it to false.
                if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER){
                    FirebaseUtils.updateSubscription(SubscriptionGeofence.this, locId, "currentGuest", true);
                    Log.d(TAG, "Geofence Entered: subscribing");
                }
                else{
                    FirebaseUtils.updateSubscription(SubscriptionGeofence.this, locId, "currentGuest", false);
                    Log.d(TAG, "Geofence Entered: unsubscribing");
                }

            }
        }
        else {
            // Log the error.
            Log.e(TAG, "ERROR");
        }
    }

}
