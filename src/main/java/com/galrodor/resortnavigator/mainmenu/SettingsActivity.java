package com.galrodor.resortnavigator.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.StringConstants;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * The app's settings. The drawer opens it straight at the notification settings.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * The current location's notification switches and the event reminder lead times. The switches
     * are not kept in the preferences: each is the user's flag under
     * campground-locations/<id>/subscribedTopics in the database. The lead times are strings of
     * minutes in the default SharedPreferences, where EventAlarmReceiver reads them.
     */
    public static class NotificationPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);

            final Activity activity = getActivity();
            final String locationID = ResortNavigatorUtils.getLocationID(activity);
            final PreferenceCategory topicsCategory = (PreferenceCategory) findPreference("notification_topics");
            final SwitchPreference subscribeCurrent = (SwitchPreference) findPreference(StringConstants.RECEIVE_ALL_LOCAL_NOTIFICATIONS);

            // Every switch is named by its key, so a change stores the flag and (un)subscribes the
            // FCM topic "<locationID><key>".
            final Preference.OnPreferenceChangeListener subscriptionListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    FirebaseUtils.updateSubscription(activity, locationID, preference.getKey(), (Boolean) newValue);
                    return true;
                }
            };
            subscribeCurrent.setOnPreferenceChangeListener(subscriptionListener);

            // The user's flags are read first, then one switch is added per userSelectable topic of
            // the location. A missing flag shows as off.
            FirebaseUtils.getUserRef(activity).child("campground-locations").child(locationID).child("subscribedTopics")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot subscribedTopics) {
                            subscribeCurrent.setChecked(isSet(subscribedTopics, StringConstants.RECEIVE_ALL_LOCAL_NOTIFICATIONS));

                            FirebaseUtils.getDatabaseRef(activity).child("location-data").child(locationID).child("messages-config/topics")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            for (DataSnapshot topic : dataSnapshot.getChildren()) {
                                                if (isSet(topic, "userSelectable")) {
                                                    SwitchPreference topicSwitch = new SwitchPreference(activity);
                                                    topicSwitch.setKey(topic.getKey());
                                                    topicSwitch.setPersistent(false);
                                                    topicSwitch.setTitle(topic.child("title").getValue(String.class));
                                                    topicSwitch.setChecked(isSet(subscribedTopics, topic.getKey()));
                                                    topicSwitch.setOnPreferenceChangeListener(subscriptionListener);
                                                    topicsCategory.addPreference(topicSwitch);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }

        private static boolean isSet(DataSnapshot dataSnapshot, String key) {
            return dataSnapshot.hasChild(key) && dataSnapshot.child(key).getValue(Boolean.class);
        }
    }
}
