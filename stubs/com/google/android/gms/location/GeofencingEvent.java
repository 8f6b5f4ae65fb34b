/*
 * Stand-in for Google Play services' GeofencingEvent: reads a geofence transition from the
 * extras that standInFillTransitionIntent (or standInFillErrorIntent) put on an Intent.
 * Not Google's implementation.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeofencingEvent {

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.standin.TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.standin.REQUEST_IDS";
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.standin.ERROR_CODE";

    private static final int NO_ERROR = -1;

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggeringGeofences = triggeringGeofences;
    }

    /**
     * Null for a null Intent. An Intent without the stand-in's extras gives an event without an
     * error whose transition is -1 and which has no triggering geofences.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> triggering = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                // A fence still registered is reported as registered; otherwise only its id is
                // known.
                Geofence registered = GeofencingClient.findRegistered(id);
                triggering.add(registered != null ? registered
                        : new StandInGeofence(id, 0, 0, 0, Geofence.NEVER_EXPIRE, transition));
            }
        }
        return new GeofencingEvent(errorCode, transition, triggering);
    }

    public boolean hasError() {
        return mErrorCode != NO_ERROR;
    }

    /** One of the GEOFENCE_TRANSITION_ constants, or -1. */
    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }

    /**
     * Stand-in only: puts a transition on the Intent (for example one aimed at the app's
     * geofence service) and returns it: the transition type (Geofence.GEOFENCE_TRANSITION_*)
     * and the request ids of the geofences that triggered it.
     */
    public static Intent standInFillTransitionIntent(Intent intent, int transition, String... requestIds) {
        intent.removeExtra(EXTRA_ERROR_CODE);
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putStringArrayListExtra(EXTRA_REQUEST_IDS, new ArrayList<>(Arrays.asList(requestIds)));
        return intent;
    }

    /**
     * Stand-in only: marks the Intent as a failed geofencing event and returns it. Any code but
     * -1 makes hasError() true (Google's codes are 1000 and up).
     */
    public static Intent standInFillErrorIntent(Intent intent, int errorCode) {
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        return intent;
    }
}
