/*
 * Drives the notification settings screen the way a user reaches it. The test signs in, picks the
 * location and subscribes to news, then opens the grid menu. It taps the drawer's Notifications
 * row and builds SettingsActivity from the intent the menu started. It reads the preference list's
 * rows and taps preferences through their list rows. Each choice is checked twice: in the database
 * under the user's subscribedTopics path, and in the messaging topic list, whose names join the
 * location id and topic key. A lead-time choice is then checked in the default shared preferences.
 */
package com.galrodor.resortnavigator.mainmenu;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.galrodor.resortnavigator.utils.FirebaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static com.google.firebase.messaging.FirebaseMessaging.standInGetSubscribedTopics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Measures and lays the view out at a fixed 1080 by 4000 pixels so a list creates child rows
     * for its items; before a layout pass a ListView has no children to click or read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** A tap on the preference's row. */
    private static void tap(ListView list, Preference preference) {
        // Child index i matches adapter position i only while the list starts at position zero and
        // every row fits in the 4000-pixel height, since a ListView creates children only for the
        // positions it shows.
        layout(list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object the adapter holds at each
            // position, so a preference whose row is not laid out is never tapped.
            if (list.getItemAtPosition(i) == preference) {
                // The item click goes through the list's click listener, which the preference
                // screen uses to toggle a switch or open a choice dialog; idle then runs posted
                // work such as the resulting database writes.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
            }
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void drawerNotificationsShowsTheLocationsTopicsAndKeepsTheChoices() {
        // Path prefix where the switch states are expected, built from the uid that
        // signInAnonymously returns and the hart-ranch location; for example flags + "news" is the
        // news flag.
        String flags = "users/" + TestSupport.signInAnonymously() + "/campground-locations/hart-ranch/subscribedTopics/";
        TestSupport.chooseLocation(TestSupport.LOCATION);
        // Subscribing to news before the screen opens is what makes the news switch expected to be
        // checked and specials unchecked.
        FirebaseUtils.updateSubscription(app(), "hart-ranch", "news", true);
        GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
        idle();
        ListView drawer = menu.findViewById(R.id.left_drawer);
        layout(drawer);
        // The Notifications item is found by its label text rather than by position, so reordering
        // the drawer does not break the test.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView label = drawer.getChildAt(i).findViewById(R.id.textview_menu_item);
            if (label != null && label.getText().toString().equals("Notifications")) {
                drawer.getChildAt(i).performClick();
            }
        }
        // Building SettingsActivity from the intent the menu started carries over whatever extras
        // the menu set, as a real launch would.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        // The preference fragment is taken as the first fragment the activity's fragment manager
        // holds.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        layout(list);
        // The userSelectable topics by title, then the reminder lead times.
        List<String> shown = texts(list);
        // Only the first eleven rows are compared; anything listed after them is not checked here.
        assertEquals(Arrays.asList("Notifications", "Receive all local notifications", "Events", "Giveaways",
                "Resort News", "Specials", "Event reminders", "Resort events", "15 minutes before", "Local events",
                "15 minutes before"), shown.subList(0, 11));
        assertTrue(((SwitchPreference) fragment.findPreference("news")).isChecked());
        assertFalse(((SwitchPreference) fragment.findPreference("specials")).isChecked());

        // Three taps: specials goes from off to on and news from on to off, while subscribeCurrent
        // is expected to end true, which gives the expected list true, false, true.
        tap(list, fragment.findPreference("specials"));
        tap(list, fragment.findPreference("news"));
        tap(list, fragment.findPreference("subscribeCurrent"));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(TestSupport.value(flags + "specials"),
                TestSupport.value(flags + "news"), TestSupport.value(flags + "subscribeCurrent")));
        // Topic names are the location id directly followed by the key with no separator, so
        // hart-ranch plus specials gives hart-ranchspecials.
        assertTrue(standInGetSubscribedTopics().contains("hart-ranchspecials"));
        assertFalse(standInGetSubscribedTopics().contains("hart-ranchnews"));

        // Strings of minutes in the default preferences, where EventAlarmReceiver reads them.
        tap(list, fragment.findPreference("local_event_notification_time_frame"));
        // Positions in the dialog's choice list count from zero, and the choice at position 3 is
        // expected to store the string "30".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("30", PreferenceManager.getDefaultSharedPreferences(app())
                .getString("local_event_notification_time_frame", null));
    }
}
