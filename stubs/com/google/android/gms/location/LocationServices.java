/*
 * Stand-in for Google Play services' LocationServices: hands out the geofencing stand-in.
 * Not Google's implementation.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }
}
