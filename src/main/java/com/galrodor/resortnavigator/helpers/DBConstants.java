/*
 * Holds the table and column names of a relational schema as string constants, one group per
 * table, so queries and table definitions share one spelling. The class is package-private, so
 * only code in the helpers package can refer to these names.
 */
package com.galrodor.resortnavigator.helpers;

class DBConstants {
    /**
     * The only id column constant; no table group below declares its own id, so every table is
     * keyed by this one name.
     */
    public static final String COLUMN_ID = "_id";

    // ACTIVITY TABLE
    public static final String ACTIVITY_TABLE = "activity";
    /**
     * Column constants repeat values across tables, such as name, icon and type, but are kept
     * separate per table so each can be renamed alone.
     */
    public static final String ACTIVITY_COLUMN_NAME = "name";
    public static final String ACTIVITY_COLUMN_ICON = "icon";
    public static final String ACTIVITY_COLUMN_CLASS = "class";

    // SERVICE TYPE TABLE
    public static final String SERVICE_TYPE_TABLE = "service_type";
    public static final String SERVICE_TYPE_COLUMN_NAME = "name";
    public static final String SERVICE_TYPE_COLUMN_ICON = "icon";
    public static final String SERVICE_TYPE_COLUMN_FILTER = "filter ";

    // USER INFO TABLE
    public static final String USER_INFO_TABLE = "user_info";
    /**
     * These three names use camelCase unlike the underscored names elsewhere, so they must be
     * copied exactly when writing queries.
     */
    public static final String USER_INFO_COLUMN_EVENT_ID = "eventID";
    public static final String USER_INFO_COLUMN_EVENT_STATUS = "status";
    public static final String USER_INFO_COLUMN_EVENT_TIME = "eventTime";

    // EVENTS TABLE
    public static final String EVENT_TABLE = "event";
    public static final String EVENT_COLUMN_TITLE = "title";
    public static final String EVENT_COLUMN_TYPE = "type";
    public static final String EVENT_COLUMN_LOCATION = "location";
    public static final String EVENT_COLUMN_START_DATE = "start_date";
    public static final String EVENT_COLUMN_END_DATE = "end_date";
    public static final String EVENT_COLUMN_DESCRIPTION = "description";
    public static final String EVENT_COLUMN_AUDIENCE = "audience";
    
    // RESERVATION TYPE TABLE
    public static final String RESERVATION_TYPE_TABLE = "reservation_type";
    /**
     * Besides the shared id, this table declares a single column.
     */
    public static final String RESERVATION_TYPE_COLUMN_TYPE = "type";
    
    // RESERVATION TABLE
    public static final String RESERVATION_TABLE = "reservation";
    public static final String RESERVATION_COLUMN_SLEEPS = "sleeps";
    public static final String RESERVATION_COLUMN_DESCRIPTION = "description";
    public static final String RESERVATION_COLUMN_BEDROOMS = "bedrooms";
    public static final String RESERVATION_COLUMN_PETS = "pets";
    public static final String RESERVATION_COLUMN_TYPE = "type";
    public static final String RESERVATION_COLUMN_BEDROOMS_DESCRIPTION = "bedrooms_description";
    public static final String RESERVATION_COLUMN_SLEEPING_DESCRIPTION = "sleeping_description";
    public static final String RESERVATION_COLUMN_KITCHEN = "kitchen";
    public static final String RESERVATION_COLUMN_MEMBER_TYPE = "member_type";
    public static final String RESERVATION_COLUMN_NAME = "name";
    
    // RESERVATION RATE TABLE
    public static final String RATE_TABLE = "rate";
    public static final String RATE_COLUMN_PRICE = "price";
    public static final String RATE_COLUMN_TYPE = "type";
    public static final String RATE_COLUMN_PET_FEE = "pet_fee";
    /**
     * The only column name here that refers to another table, the reservation table above.
     */
    public static final String RATE_COLUMN_RESERVATION_ID = "reservation_id";
    public static final String RATE_COLUMN_DESCRIPTION = "description";
}
