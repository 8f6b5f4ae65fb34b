/*
 * Stand-in for Google Play services' GeofencingRequest: the geofences to add and the initial
 * trigger. Not Google's implementation.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_EXIT = 2;
    public static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> mGeofences;
    private final int mInitialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        mGeofences = Collections.unmodifiableList(new ArrayList<>(geofences));
        mInitialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public int getInitialTrigger() {
        return mInitialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> mGeofences = new ArrayList<>();
        private int mInitialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

        /** A bitwise OR of the INITIAL_TRIGGER_ constants. */
        public Builder setInitialTrigger(int initialTrigger) {
            mInitialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            // A null geofence gives IllegalArgumentException here, whereas Play services throws
            // NullPointerException and also rejects any geofence not made by Geofence.Builder.
            if (geofence == null) {
                throw new IllegalArgumentException("geofence can't be null.");
            }
            mGeofences.add(geofence);
            return this;
        }

        /** Throws IllegalArgumentException when no geofence was added. */
        public GeofencingRequest build() {
            if (mGeofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(mGeofences, mInitialTrigger);
        }
    }
}
