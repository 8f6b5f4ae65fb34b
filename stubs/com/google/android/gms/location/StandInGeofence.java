/*
 * Part of the stand-in for Google Play services' geofencing: the Geofence that Geofence.Builder
 * and GeofencingEvent hand out. Not Google's implementation.
 */
package com.google.android.gms.location;

/**
 * Geofence with final fields that Geofence.Builder creates; GeofencingEvent also creates one, with
 * zero position and radius, for a request id that is no longer registered.
 */
class StandInGeofence implements Geofence {

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;
    private final int mTransitionTypes;

    StandInGeofence(String requestId, double latitude, double longitude, float radius,
                    long expirationDuration, int transitionTypes) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expirationDuration;
        mTransitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public float getRadius() {
        return mRadius;
    }

    @Override
    public long getExpirationDuration() {
        return mExpirationDuration;
    }

    @Override
    public int getTransitionTypes() {
        return mTransitionTypes;
    }

    @Override
    public String toString() {
        return "Geofence{" + mRequestId + " at " + mLatitude + "," + mLongitude + " r=" + mRadius
                + "m, transitions=" + mTransitionTypes + ", expires=" + mExpirationDuration + "}";
    }
}
