/*
 * Holds shared string keys for shared preferences, intent extras and database paths, together with
 * a few numeric codes. SplashActivity writes the time zone, colors, icon set and location ID under
 * these keys, passes the location parcel under CURRENT_LOCATION_PARCEL and hands
 * CURRENT_GUEST_TOPIC_KEY to SubscriptionGeofence.
 */
package com.galrodor.resortnavigator;

/**
 * App-wide Constants.
 */

@SuppressWarnings("WeakerAccess")
public class StringConstants {
    /**
     * A database path segment, not a preference key.
     */
    public static final String STAFF_CONTEXT="staff-menu";

    // Preference and extra keys
    public static final String CURRENT_LOCATION_JSON ="currentLocationJson";
    /**
     * Preference written from the loaded location's time zone.
     */
    public static final String  CAMPGROUND_TIME_ZONE ="campgroundTimeZone";
    /**
     * Intent extra key for the CampgroundLocation passed to the next screen.
     */
    public static final String  CURRENT_LOCATION_PARCEL ="currentLocationParcel";
    /**
     * Preference that SplashActivity sets to the active location or clears to null.
     */
    public static final String  CURRENT_LOCATION_ID ="currentLocationID";
    public static final String  COLOR_ACCENT ="colorAccent";
    public static final String  COLOR_BACKGROUND ="colorBackground";
    public static final String  COLOR_PRIMARY ="colorPrimary";
    /**
     * Holds either the location's icon set or the default one when no matching drawable exists.
     */
    public static final String  ICON_SET ="iconSet";
    public static final String QR_CODE_ID = "qrCodeID";
    public static final String QR_CODE_TYPE = "qrCodeType";
    public static final String QR_CODE_USER = "qrCodeUser";
    public static final String RESERVATION_PARCEL = "reservationParcel";
    /**
     * Singular value "campgroundLocation", distinct from IN_CAMPGROUND_LOCATIONS below.
     */
    public static final String IN_CAMPGROUND_LOCATION = "campgroundLocation";
    public static final String RECEIVE_ALL_LOCAL_NOTIFICATIONS = "subscribeCurrent";
    public static final String IN_CAMPGROUND_LOCATIONS = "inCampgroundLocations";
    public static final String MESSAGE_URL ="messageURL";
    public static final String MESSAGE_ID = "messageId";
    public static final String BUSINESS_TYPE = "business-type";

    // Firebase User Context Constants
    public static final String CURRENT_GUEST_TOPIC_KEY = "currentGuest";
    /**
     * Separate topic key for subscribing to all notifications, alongside the current-guest key.
     */
    public static final String CURRENT_GUEST_SUBSCRIBE_ALL_TOPIC_KEY = "currentSubscribe";
    public static final String GRID_DB_CONTEXT = "gridDbContext";
    /**
     * One of the four user authorization flags gathered in USER_AUTHORIZATION_ITEMS.
     */
    public static final String USER_CAN_SCAN = "canScan";
    public static final String USER_IS_EDITOR = "isEditor";
    public static final String USER_CAN_NOTIFY = "canNotify";
    public static final String USER_IS_ADMIN = "isAdmin";

    // Firebase Database Field Constants
    public static final String DB_FIELD_REWARDS_POINTS = "rewards-points";

    public static final String DB_SECTION_REWARDS_CONFIG = "rewards-config";

    public static final String DB_FIELD_REWARDS_POINTS_EVENT_MULTIPLIER = "rewards-event-multiplier";
    public static final String DB_FIELD_REWARDS_POINTS_DOLLARS_SPENT_MULTIPLIER = "rewards-dollars-spent-multiplier";
    public static final String DB_FIELD_REWARDS_POINTS_EVENT_COST_MULTIPLIER = "rewards-cost-event-multiplier";

    // Tone Constants
    public static final int TONE_FAILURE = 97;
    /**
     * Kept as plain ints with no named meaning beyond success and failure.
     */
    public static final int TONE_SUCCESS = 44;

    // Transaction process modes
    public static final int TRANSACTION_PROCESS_DEFAULT = 0;
    public static final int TRANSACTION_PROCESS_WEBSITE = 1;
    public static final int TRANSACTION_PROCESS_CUSTOM = 2;

    /**
     * Lists the four authorization flags in one array so code can iterate over all of them.
     */
    public static final String[] USER_AUTHORIZATION_ITEMS = {USER_CAN_SCAN, USER_IS_EDITOR, USER_CAN_NOTIFY, USER_IS_ADMIN};
}
