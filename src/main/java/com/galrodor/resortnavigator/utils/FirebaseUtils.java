package com.galrodor.resortnavigator.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Static methods to handle common database operations.
 */
public class FirebaseUtils {

    private static final String TAG = "FirebaseUtils";

    /**
     * Cached for the process lifetime and created on first use by the getters below.
     */
    private static FirebaseDatabase mDatabase;
    private static DatabaseReference mDataRef;
    private static DatabaseReference mLocationDataRef;

    public static FirebaseDatabase getDatabase() {
        // setPersistenceEnabled must run before any reference is taken from the instance. Route
        // all database access through getDatabase so this call always comes first.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
        /*Write data locally and when connection is finally restored sent all changes back to the Database */
            mDatabase.setPersistenceEnabled(true);
        }
        return mDatabase;
    }

    public static DatabaseReference getDatabaseRef(Context context) {
        // Cached after the first call, so later context arguments are ignored.
        if (mDataRef == null) {
            mDataRef = getDatabase().getReference(context.getString(R.string.app_db));
        }
        return mDataRef;
    }

    public static DatabaseReference getDatabaseLocationRef(Context context) {
        // Cached after the first call. Call updateLocationRef after the saved location changes,
        // otherwise the old path stays in use.
        if (mLocationDataRef == null) {
            // Initialize this based on default location.
            updateLocationRef(context);
        }
        return mLocationDataRef;
    }

    /**
     * With a saved location the path is "<app_db>/location-data/<ID>". With no saved location it
     * falls back to the app root.
     */
    public static void updateLocationRef(Context context) {
        String dataJson = context.getSharedPreferences("resort_navigator",
                Context.MODE_PRIVATE).getString("currentLocationJson", null);
        if(dataJson != null){
            CampgroundLocation currentLocation = new Gson().fromJson(dataJson, CampgroundLocation.class);
            String locationID = currentLocation.getID();
            mLocationDataRef = getDatabase().getReference(context.getString(R.string.app_db) + "/location-data/" + locationID);
        }else{
            mLocationDataRef = getDatabase().getReference(context.getString(R.string.app_db));
        }
    }

    /**
     * Returns null when no user is signed in.
     */
    @Nullable
    public static DatabaseReference getUserRef(Context context) {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            return getDatabase().getReference(context.getString(R.string.app_db))
                    .child("users").child(uid);
        } else {
            return null;
        }
    }

    /**
     * A null locationID means the location currently stored for the app.
     */
    public static void subscribeToTopics(Context context, String locationID) {
        if(locationID == null){
            locationID = ResortNavigatorUtils.getLocationID(context);
        }

        DatabaseReference rootDbRef = getDatabaseRef(context);

        // Paths are users/<uid>/campground-locations/<id> for the user's choices and
        // location-data/<id> for the topic config.
        FirebaseUtils.subscribeToTopics(rootDbRef.child("users").child(FirebaseAuth.getInstance().getUid()).child("campground-locations").child(locationID),
                rootDbRef.child("location-data").child(locationID), locationID, context);
    }

    /*Helper method passing parameters*/
    public static void subscribeToTopics(DatabaseReference userLocationDbRef,
                                            DatabaseReference locationDbRef, final String locationID, final Context context) {

        // First load and cache any subscription preferences that were removed
        userLocationDbRef.child("removed-subscribedTopics").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Holds the choices saved by unsubscribeToTopics. It is empty on first
                        // sign-up, so the topic defaults apply.
                        final Map<String, Boolean> oldDataMap =  new HashMap<>();
                        if(dataSnapshot != null && dataSnapshot.hasChildren()) {
                            for(DataSnapshot topic : dataSnapshot.getChildren()){
                                oldDataMap.put(topic.getKey(), topic.getValue(Boolean.class));
                            }
                        }

                        // Spent the data so remove it.
                        userLocationDbRef.child("removed-subscribedTopics").removeValue();

                        // Now we can load the topics.
                        // When someone has first signed up to our messaging service, there will be no data.
                        // In that case, we will default to the topic settings.

                        locationDbRef.child("messages-config/topics").addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // FCM topic names are the location ID joined directly to the
                                    // key. Location "L1" with topic "news" gives "L1news", and
                                    // unsubscribe builds the same string.
                                    Map<String, Boolean> topicsMap = new HashMap<>();
                                    // Loop on the topics and sort through all the entries.
                                    for (DataSnapshot topic : dataSnapshot.getChildren()) {

                                        // First we want to check if the old data map has an entry for this topic.
                                        if (!oldDataMap.isEmpty() && oldDataMap.containsKey(topic.getKey())) {
                                            // A restored choice takes precedence over both the
                                            // default flag and the per-user list.
                                            Boolean value = oldDataMap.get(topic.getKey());
                                            if (value) {
                                                // If true, subscribe to notifications for this topic!
                                                FirebaseMessaging.getInstance().subscribeToTopic(locationID + topic.getKey());
                                            }
                                            topicsMap.put(topic.getKey(), value);
                                        }
                                        else {
                                            // First see if the entry is there for the user.
                                            // If not, will default to the master topic config.
                                            if ((topic.hasChild("default") && topic.child("default").getValue(Boolean.class)) ||
                                                    topic.child("users").hasChild(FirebaseAuth.getInstance().getUid())) {
                                                // Subscribe to notifications and add this entry to list
                                                FirebaseMessaging.getInstance().subscribeToTopic(locationID + topic.getKey());
                                                topicsMap.put(topic.getKey(), true);
                                            }
                                            else {
                                                topicsMap.put(topic.getKey(), false);
                                            }
                                        }
                                    }

                                    // Finally, we are storing the current subscription geofence.
                                    // So load that in and add in the list.
                                    if(!oldDataMap.isEmpty() && oldDataMap.containsKey("subscribeCurrent")){
                                        // subscribeCurrent is not a topic under messages-config,
                                        // so it is copied over separately to keep the geofence
                                        // preference.
                                        topicsMap.put("subscribeCurrent", oldDataMap.get("subscribeCurrent"));
                                    }
                                    // setValue replaces the whole subscribedTopics node. Keys no
                                    // longer present in the config are dropped.
                                    userLocationDbRef.child("subscribedTopics").setValue(topicsMap);
                                    // Runs after the topics are written. The context must be an
                                    // Activity because of the cast.
                                    new SubscriptionGeofence("currentGuest")
                                        .buildSubscriptionGeofence(locationID, (Activity) context);
                                }

                                // The saved choices are put back, so a later subscribe finds them.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    userLocationDbRef.child("removed-subscribedTopics").setValue(oldDataMap);
                                }
                            }
                        );
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                }
        );
    }

    /**
     * A null locationID means the location currently stored for the app. The context must be an
     * Activity because of the geofence call.
     */
    public static void unsubscribeToTopics(Context context, String locationID){
        if(locationID == null){
            locationID = ResortNavigatorUtils.getLocationID(context);
        }
        // Path is users/<uid>/campground-locations/<locationID>.
        DatabaseReference dbRef = getUserRef(context).child("campground-locations").child(locationID);
        // Remove the subscription geofence if it exists
        new SubscriptionGeofence("currentGuest").removeSubscriptionGeofence(locationID, (Activity) context);
        unsubscribeToTopics(dbRef, locationID);
    }

    /*Helper method passing parameters*/
    public static void unsubscribeToTopics(final DatabaseReference userLocationDbRef,
                                           final String locationID){

        // subscribedTopics consists of master key/value pairs denoting topic subscriptions.
        // Loop on these and remove subscription.
        userLocationDbRef.child("subscribedTopics").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Loop on the topics and sort through all the entries.
                        final Map<String, Boolean> oldDataMap =  new HashMap<>();
                        // Every stored key is unsubscribed using the same locationID+key topic
                        // name that subscribe used.
                        for (DataSnapshot topic : dataSnapshot.getChildren()) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(locationID + topic.getKey());
                            Boolean value = topic.getValue(Boolean.class);
                            oldDataMap.put(topic.getKey(), value);
                        }
                        // Remove the old data and cache the local data.
                            userLocationDbRef.child("subscribedTopics").removeValue();
                            // subscribeToTopics reads this map back and then deletes it. While it
                            // exists, checkSubscriptionUpdates skips this location.
                            userLocationDbRef.child("removed-subscribedTopics").setValue(oldDataMap);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );
    }

    /**
     * Keeps the stored flag and the FCM subscription in step. subscribed is unboxed, so it must
     * not be null.
     */
    public static void updateSubscription(final Context context, final String locationID, final String topic, final Boolean subscribed){
        DatabaseReference dbRef = getUserRef(context).child("campground-locations").child(locationID);
        dbRef.child("subscribedTopics").child(topic).setValue(subscribed);
        if(subscribed){
            FirebaseMessaging.getInstance().subscribeToTopic(locationID + topic);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(locationID + topic);
        }
    }

    /**
     * Adds entries for topics that appeared in the location config after the user's subscriptions
     * were first set up.
     */
    public static void checkSubscriptionUpdates(final Context context, final String locationID) {
        // Only perform this operation for campgrounds that the user has saved as favorite,
        // or for every campground when the campground selector is disabled.
        DatabaseReference fbDbRef = FirebaseUtils.getUserRef(context)
                .child("campground-locations")
                .child(locationID);

        fbDbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any resource value other than "true" (ignoring case) counts as disabled.
                boolean selectorEnabled = Boolean.parseBoolean(context.getString(R.string.campground_selector_enable));
                // Runs only for favorite locations, or for all locations when the selector is off.
                // Locations in the unsubscribed state are skipped.
                if (dataSnapshot != null && ((dataSnapshot.hasChild("favorite") && dataSnapshot.child("favorite").getValue(Boolean.class)) || !selectorEnabled) && !dataSnapshot.hasChild("removed-subscribedTopics")) {
                    final DataSnapshot subscribedTopics = dataSnapshot.child("subscribedTopics");

                    // Find any new topics and see if we auto-subscribe to those.
                    DatabaseReference dbRef = FirebaseUtils.getDatabaseRef(context).child("location-data").child(locationID);
                    dbRef.child("messages-config/topics").addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Loop on the topics and sort through all the entries.
                                    for (DataSnapshot topic : dataSnapshot.getChildren()) {

                                        // First see if the entry is there for the user.
                                        // If not, will default to the master topic config.
                                        if ((subscribedTopics != null && subscribedTopics.hasChild(topic.getKey()))
                                                && !topic.child("users")
                                                .hasChild(FirebaseAuth.getInstance().getUid())) {
                                            // Do nothing, keeping existing entry.
                                        } else if ((topic.hasChild("default") &&
                                                topic.child("default").getValue(Boolean.class)) ||
                                                topic.child("users").hasChild(FirebaseAuth.getInstance().getUid())) {

                                            // Topics that list this user are re-subscribed even
                                            // when an entry already exists.
                                            updateSubscription(context, locationID, topic.getKey(), true);
                                            System.out.println("DEBUG: Adding");
                                        } else {
                                            updateSubscription(context, locationID, topic.getKey(), false);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            }
                    );
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

}
