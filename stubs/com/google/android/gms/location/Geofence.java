/*
 * Stand-in for Google Play services' Geofence: a circular region with a request id, made with
 * Geofence.Builder. Not Google's implementation; the getters other than getRequestId are
 * stand-in only, for tests that read the registered fences.
 */
package com.google.android.gms.location;

public interface Geofence {

    long NEVER_EXPIRE = -1L;

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    long getExpirationDuration();

    int getTransitionTypes();

    final class Builder {
        private String mRequestId;
        private boolean mHasRegion;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mExpirationDuration = NEVER_EXPIRE;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /** Radius in metres. */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mHasRegion = true;
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /** Milliseconds, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        /** A bitwise OR of the GEOFENCE_TRANSITION_ constants. */
        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * Throws IllegalArgumentException when the request id, the region or the transition
         * types were not set.
         */
        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!mHasRegion) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set.");
            }
            return new StandInGeofence(mRequestId, mLatitude, mLongitude, mRadius,
                    mExpirationDuration, mTransitionTypes);
        }
    }
}
