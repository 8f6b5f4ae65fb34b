/*
 * Robolectric tests of the events screen, with its resort and local tabs, the filter dialog,
 * starring with alarm reminders, RSVP, the detail screen, adding a member event and the QR code.
 * Each test resets, chooses the test location, signs in one way or another, may write extra events
 * through write(), and then calls open(). Tab lists are read through list(), which finds a pager
 * page by its fragment tag and forces a large layout so every row gets bound. shown() and row()
 * then read those rows. Side effects are checked through value() database paths, favorites(),
 * alarms() and reminderTap(). The expected rows rely on seeded events at the fixed start keys held
 * in the constants.
 */
package com.galrodor.resortnavigator.events;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.user.AuthUIActivity;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.idleFor;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static com.galrodor.resortnavigator.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    // seeded start times (keys), America/Denver: 4 Jul 2030 8:00 AM and 9:00 PM, 5 Jul 6:00 PM,
    // 6 Jul 7:00 PM (local)
    private static final long PANCAKES = 1909404000000L;
    private static final long FIREWORKS = 1909450800000L;
    private static final long WINE = 1909526400000L;
    private static final long RODEO = 1909616400000L;
    /**
     * Millisecond units, used to build start keys relative to now and to check alarm times such as
     * PANCAKES - 15 * MINUTE.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * The location is chosen before any write(), because write() resolves its path through
     * FirebaseUtils.getDatabaseLocationRef.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.chooseLocation(TestSupport.LOCATION);
    }

    /** The events screen as the main menu's Events tile opens it. */
    private static EventsActivity open() {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, TestSupport.menuIntent(
                EventsActivity.class, TestSupport.chooseLocation(TestSupport.LOCATION), "events", "Events"))
                .setup().get();
        // Database callbacks must be drained before the caller reads tabs or rows.
        idle();
        return events;
    }

    private static RecyclerView list(EventsActivity events, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; if that
        // page was never created, page is null and the next line throws.
        Fragment page = events.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + tab);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // An exact 1080 x 6000 size gives the RecyclerView room to attach a child for every row in
        // the seeded data; rows beyond that height would not be children and could not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The text of the rows that take up room (ended events are collapsed to no height). */
    private static List<String> shown(RecyclerView list) {
        // Rows with zero height stay in the adapter and count toward getItemCount(), but they are
        // left out here.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0) {
                shown.addAll(texts(list.getChildAt(i)));
            }
        }
        return shown;
    }

    /**
     * Matches the list_title text exactly and returns the first matching child, so it only finds
     * rows that list() has laid out.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.list_title)).getText().toString())) {
                return row;
            }
        }
        // Fails with every text in the list so that a wrong title is easy to see.
        throw new AssertionError(title + " not in " + texts(list));
    }

    /**
     * Asserts that the next started intent targets the given screen, then builds that screen from
     * the same intent, as the system would. The raw Class cast is needed because buildActivity
     * takes an Activity subclass.
     */
    private static <T> T next(android.app.Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        T started = (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
        idle();
        return started;
    }

    /**
     * Defaults to a resort event for Everyone with an empty description. The extra arguments are
     * read as key/value pairs, so later pairs such as "type", "local" override the defaults, and
     * an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> event(String title, long duration, Object... more) {
        Map<String, Object> event = new HashMap<>();
        event.put("title", title);
        event.put("type", "resort");
        event.put("audience", "Everyone");
        event.put("description", "");
        event.put("endDateDuration", duration);
        for (int i = 0; i < more.length; i += 2) {
            event.put((String) more[i], more[i + 1]);
        }
        return event;
    }

    private static void write(long start, Map<String, Object> event) {
        // The start time in milliseconds is the child key, the same form as the PANCAKES and
        // related constants.
        FirebaseUtils.getDatabaseLocationRef(app()).child("events-resort").child(String.valueOf(start)).setValue(event);
        idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * For example favorites("u1", "resort", PANCAKES) gives
     * "users/u1/campground-locations/hart-ranch/favorites/events-resort/1909404000000".
     */
    private static String favorites(String uid, String tab, long start) {
        return "users/" + uid + "/campground-locations/hart-ranch/favorites/events-" + tab + "/" + start;
    }

    /** Lets the next reminder go off and returns the intent that its notification opens. */
    private static Intent reminderTap() {
        try {
            // getNextScheduledAlarm removes the earliest alarm from the shadow's list, and sending
            // its PendingIntent delivers the reminder broadcast.
            alarms().getNextScheduledAlarm().operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is taken, and the shadow returns the intent saved in its content
        // PendingIntent.
        return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    private static void pick(EventsActivity events, int spinner, int position) {
        Toolbar toolbar = events.findViewById(R.id.toolbar);
        // The filter dialog is reached only through the toolbar's filter action, then looked up by
        // its "Filter Dialog" tag.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0));
        idle();
        FilterDialog dialog = (FilterDialog) events.getSupportFragmentManager().findFragmentByTag("Filter Dialog");
        ((Spinner) dialog.getView().findViewById(spinner)).setSelection(position);
        // A short wait gives the spinner's selection callback time to run and requery before the
        // list is read.
        idleFor(100);
    }

    @Test
    public void listShowsBothTabsFromTwoWeeksAgoWithDayHeadersAndIcons() {
        TestSupport.signInAnonymously();
        long now = System.currentTimeMillis();
        // Two days ago falls inside the listed window, but with a 60-minute length the event has
        // ended, so it should be present yet collapsed.
        write(now - 2 * DAY, event("Ended Hike", 60 * MINUTE));
        write(now - 20 * DAY, event("Old Hike", 60 * MINUTE));
        EventsActivity events = open();

        RecyclerView resort = list(events, 0);
        // the 2020 event and the one of 20 days ago are not listed; the ended one is, collapsed
        assertEquals(6, resort.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Thursday 7/4", "8:00 AM", "Pancake Breakfast", "@Main Pavilion",
                "9:00 PM", "Fireworks over the Lake", "@Lakefront",
                "Friday 7/5", "10:00 AM", "Kids Craft Hour", "@Craft Room",
                "6:00 PM", "Wine Tasting", "@Main Pavilion",
                "Saturday 7/6", "5:00 PM", "Potluck at Site 42", "@Site 42"), shown(resort));
        // The cost and character icons follow each event's own data, so one row shows an icon
        // while another hides it.
        assertEquals(View.VISIBLE, row(resort, "Pancake Breakfast").findViewById(R.id.imageview_cost).getVisibility());
        assertEquals(View.GONE, row(resort, "Fireworks over the Lake").findViewById(R.id.imageview_cost).getVisibility());
        assertEquals(View.VISIBLE, row(resort, "Kids Craft Hour").findViewById(R.id.imageview_character).getVisibility());
        assertEquals(View.GONE, row(resort, "Pancake Breakfast").findViewById(R.id.imageview_character).getVisibility());

        row(resort, "Pancake Breakfast").findViewById(R.id.imageview_hosted).performClick();
        assertEquals("Hosted by the resort", ShadowToast.getTextOfLatestToast());
        // The host icon's toast text depends on whether the event is resort or member hosted.
        row(resort, "Potluck at Site 42").findViewById(R.id.imageview_hosted).performClick();
        assertEquals("Hosted by a member", ShadowToast.getTextOfLatestToast());

        RecyclerView local = list(events, 1);
        assertEquals(Arrays.asList("Saturday 7/6", "7:00 PM", "Rodeo Night", "@Central States Fairgrounds",
                "Sunday 7/7", "8:00 AM", "Farmers Market", "@Main Street Square"), shown(local));
        // Local rows hide the host icon entirely.
        assertEquals(View.GONE, row(local, "Rodeo Night").findViewById(R.id.imageview_hosted).getVisibility());
    }

    @Test
    public void filterRequeriesTheVisibleTabByAudienceHostOrBoth() {
        TestSupport.signInAnonymously();
        EventsActivity events = open();

        pick(events, R.id.audience, 2);
        assertEquals(Arrays.asList("Friday 7/5", "6:00 PM", "Wine Tasting", "@Main Pavilion"), shown(list(events, 0)));
        // both set: the combined "resort_adults" key
        pick(events, R.id.host, 1);
        assertEquals(Arrays.asList("Friday 7/5", "6:00 PM", "Wine Tasting", "@Main Pavilion"), shown(list(events, 0)));
        // Host position 2 together with the current audience leaves no resort rows.
        pick(events, R.id.host, 2);
        assertEquals(new ArrayList<String>(), shown(list(events, 0)));
        // Resetting audience to position 0 while host stays at 2 leaves only the member-hosted
        // potluck.
        pick(events, R.id.audience, 0);
        assertEquals(Arrays.asList("Saturday 7/6", "5:00 PM", "Potluck at Site 42", "@Site 42"), shown(list(events, 0)));
    }

    @Test
    public void starSavesTheFavoriteAndSchedulesTheReminderAndUnstarCancelsIt() {
        String uid = TestSupport.signInAnonymously();
        EventsActivity events = open();

        ImageView star = row(list(events, 0), "Pancake Breakfast").findViewById(R.id.imageview_favorite);
        star.performClick();
        idle();
        // Starring writes the favorite flag and start time under the user, and mirrors true under
        // user-written keyed by uid.
        assertEquals(true, value(favorites(uid, "resort", PANCAKES) + "/favorite"));
        assertEquals(PANCAKES, value(favorites(uid, "resort", PANCAKES) + "/startDate"));
        assertEquals(true, value("user-written/hart-ranch/favorites/events-resort/" + PANCAKES + "/" + uid));
        // peek leaves the alarm in place, so the isEmpty check after unstarring proves that the
        // alarm was cancelled. The default lead is 15 minutes.
        assertEquals(PANCAKES - 15 * MINUTE, alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("You will be reminded 15 minutes before the event", ShadowToast.getTextOfLatestToast());

        star.performClick();
        idle();
        // Unstarring writes false in both places rather than deleting the entries.
        assertEquals(false, value(favorites(uid, "resort", PANCAKES) + "/favorite"));
        assertEquals(false, value("user-written/hart-ranch/favorites/events-resort/" + PANCAKES + "/" + uid));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("Reminder removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderLeadTimeIsTheTabsSettingAndZeroSchedulesNone() {
        TestSupport.signInAnonymously();
        // Lead times are read per tab from the default preferences as minute strings; "0" means no
        // alarm at all.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("local_event_notification_time_frame", "45")
                .putString("resort_event_notification_time_frame", "0").commit();
        EventsActivity events = open();

        row(list(events, 1), "Rodeo Night").findViewById(R.id.imageview_favorite).performClick();
        // For example, RODEO - 45 * MINUTE is 2,700,000 ms before the start. getNext removes that
        // alarm, so the isEmpty check below only covers the Pancake star.
        assertEquals(RODEO - 45 * MINUTE, alarms().getNextScheduledAlarm().getTriggerAtMs());
        row(list(events, 0), "Pancake Breakfast").findViewById(R.id.imageview_favorite).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void rsvpNeedsAChoiceThenSavesItWithTheFavoriteAndTheRowShowsIt() {
        // With an email sign-in, starring Wine Tasting opens the RSVP screen instead of saving
        // straight away, unlike the anonymous sign-ins above.
        String uid = FirebaseAuth.standInSignInWithEmail("guest@example.com").getUid();
        EventsActivity events = open();

        row(list(events, 0), "Wine Tasting").findViewById(R.id.imageview_favorite).performClick();
        EventRSVPActivity rsvp = next(events, EventRSVPActivity.class);
        assertEquals("Wine Tasting", rsvp.getTitle().toString());
        // Submitting without choosing attend or not attend only shows a toast and keeps the screen
        // open.
        rsvp.findViewById(R.id.rsvp_submit).performClick();
        assertEquals("Please say whether you will attend", ShadowToast.getTextOfLatestToast());
        assertFalse(rsvp.isFinishing());

        rsvp.findViewById(R.id.radio_attending).performClick();
        // Choosing attending shows the comments question.
        assertTrue(texts(rsvp.findViewById(R.id.comments_row)).contains("Any allergies we should know about?"));
        ((Spinner) rsvp.findViewById(R.id.spinner)).setSelection(2);
        idleFor(100);
        ((EditText) rsvp.findViewById(R.id.rsvp_comments_value)).setText("No nuts");
        rsvp.findViewById(R.id.rsvp_submit).performClick();
        idle();

        Map<String, Object> answer = new HashMap<>();
        answer.put("attending", true);
        // Spinner position 2 is stored as 3 attending. It is a Long because database numbers are
        // read back as Long.
        answer.put("numberAttending", 3L);
        answer.put("rsvpComments", "No nuts");
        // The same answer is written under the user and mirrored under user-written, and
        // submitting also stars the event and schedules its reminder.
        assertEquals(answer, value("users/" + uid + "/campground-locations/hart-ranch/user-rsvp/events-resort/" + WINE));
        assertEquals(answer, value("user-written/hart-ranch/user-rsvp/events-resort/" + WINE + "/" + uid));
        assertEquals(true, value(favorites(uid, "resort", WINE) + "/favorite"));
        assertEquals(WINE - 15 * MINUTE, alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(rsvp.isFinishing());

        ImageView icon = row(list(events, 0), "Wine Tasting").findViewById(R.id.imageview_favorite);
        // Once starred, the row's star is tinted with the theme accent color through SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(new StyleUtils(app()).getColorAccent(), PorterDuff.Mode.SRC_ATOP),
                icon.getColorFilter());
    }

    @Test
    public void rowTapOpensTheDetail() {
        TestSupport.signInAnonymously();
        EventsActivity events = open();

        row(list(events, 0), "Fireworks over the Lake").findViewById(R.id.event).performClick();
        EventDetailActivity detail = next(events, EventDetailActivity.class);
        assertEquals("Fireworks over the Lake", detail.getTitle().toString());
        // The seeded 60-minute length gives "9:00 PM - 10:00 PM"; the texts follow the scroll
        // view's order.
        assertEquals(Arrays.asList("When", "Thu 7/4", "9:00 PM - 10:00 PM", "Where", "Lakefront",
                "Audience", "Everyone", "Hosted by", "Resort", "Bring a blanket."),
                texts(detail.findViewById(R.id.nested_scroll_view)));
        assertEquals(R.drawable.event_fireworks, shadowOf(((ImageView) detail.findViewById(R.id.expandedImage))
                .getDrawable()).getCreatedFromResId());
        // For an anonymous user on a non-QR event, RSVP, QR code and scanner are hidden and only
        // the favorite action shows.
        assertEquals(View.GONE, detail.findViewById(R.id.rsvp_button).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.qr_code).getVisibility());
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_favorite).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.scanner).isVisible());
    }

    @Test
    public void qrCodeShowsFromTheQrTimeWithTheScannerForStaff() {
        String uid = FirebaseAuth.standInSignInWithEmail("staff@example.com").getUid();
        // The user is authorized for hart-ranch in the app preferences before the screen opens;
        // the test expects the scanner item for this staff user.
        AuthUIActivity.setUserAuthorization(uid, "hart-ranch", app().getSharedPreferences("resort_navigator", 0));
        // Starting ten minutes from now places the event where the test expects its QR code to be
        // shown.
        long soon = System.currentTimeMillis() + 10 * MINUTE;
        write(soon, event("Hayride", 60 * MINUTE, "displayQR", true));
        EventsActivity events = open();

        row(list(events, 0), "Hayride").findViewById(R.id.event).performClick();
        EventDetailActivity detail = next(events, EventDetailActivity.class);
        // The wait lets the QR image be produced before its visibility and drawable are checked.
        idleFor(600);
        ImageView qr = detail.findViewById(R.id.qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertTrue(qr.getDrawable() != null);
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.scanner).isVisible());
    }

    @Test
    public void reminderNotificationOpensTheEventDetail() {
        String uid = TestSupport.signInAnonymously();
        EventsActivity events = open();
        row(list(events, 0), "Fireworks over the Lake").findViewById(R.id.event).performClick();
        EventDetailActivity detail = next(events, EventDetailActivity.class);

        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        idle();
        assertEquals(true, value(favorites(uid, "resort", FIREWORKS) + "/favorite"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(FIREWORKS - 15 * MINUTE, alarm.getTriggerAtMs());

        try {
            // Firing the alarm's PendingIntent by hand stands in for the alarm going off at the
            // trigger time.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals("Fireworks over the Lake", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The sub text is the location with "@" in front, and the body ends with " - " followed by
        // the description.
        assertEquals("@Lakefront", reminder.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" - Bring a blanket."));

        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        // The tap intent carries only the tab and start key as EVENT_URL, which is enough for the
        // detail screen to load the event on its own.
        assertEquals("events-resort/" + FIREWORKS, tap.getStringExtra("EVENT_URL"));
        EventDetailActivity opened = Robolectric.buildActivity(EventDetailActivity.class, tap).setup().get();
        idle();
        assertEquals("Fireworks over the Lake", opened.getTitle().toString());
    }

    @Test
    public void fabAddsAMemberEventThatTheResortListShows() {
        TestSupport.signInAnonymously();
        EventsActivity events = open();

        events.findViewById(R.id.fab).performClick();
        AddEventActivity add = next(events, AddEventActivity.class);
        ((EditText) add.findViewById(R.id.add_event_title)).setText("Horseshoe Tournament");
        ((EditText) add.findViewById(R.id.add_event_location)).setText("Site 12");
        ((Spinner) add.findViewById(R.id.add_event_audience)).setSelection(1);
        ((DatePicker) add.findViewById(R.id.add_event_date)).updateDate(2031, 4, 3);
        ((TimePicker) add.findViewById(R.id.add_event_time)).setCurrentHour(14);
        ((TimePicker) add.findViewById(R.id.add_event_time)).setCurrentMinute(30);
        ((EditText) add.findViewById(R.id.add_event_duration)).setText("90");
        add.findViewById(R.id.add_event_save).performClick();
        idle();

        assertTrue(add.isFinishing());
        // 3 May 2031 2:30 PM in America/Denver
        Map<?, ?> saved = (Map<?, ?>) value("location-data/hart-ranch/events-resort/1935606600000");
        assertEquals("member", saved.get("type"));
        assertEquals("Adults", saved.get("audience"));
        // audience_type joins the type and the lower-cased audience: "member" + "_" + "adults".
        assertEquals("member_adults", saved.get("audience_type"));
        // The 90 entered minutes are stored in milliseconds: 90 * 60,000 = 5,400,000.
        assertEquals(90 * MINUTE, saved.get("endDateDuration"));
        List<String> shown = shown(list(events, 0));
        // The new event sorts last, so only the last four texts, which make up one row, are
        // checked.
        assertEquals(Arrays.asList("Saturday 5/3", "2:30 PM", "Horseshoe Tournament", "@Site 12"),
                shown.subList(shown.size() - 4, shown.size()));
    }

    @Test
    public void reopenedScreenStartsOnTheResortTabWithNoFilter() {
        TestSupport.signInAnonymously();
        EventsActivity events = open();
        ((ViewPager) events.findViewById(R.id.container)).setCurrentItem(1);
        idleFor(1000);
        // The add button is not visible on the local tab.
        assertTrue(events.findViewById(R.id.fab).getVisibility() != View.VISIBLE);
        pick(events, R.id.audience, 1);
        assertEquals(Arrays.asList("Saturday 7/6", "7:00 PM", "Rodeo Night", "@Central States Fairgrounds"), shown(list(events, 1)));
        events.finish();

        EventsActivity again = open();
        // On the reopened screen, host position 2 alone shows the potluck, which shows that
        // neither the earlier audience filter nor the local tab carried over.
        pick(again, R.id.host, 2);
        assertEquals(Arrays.asList("Saturday 7/6", "5:00 PM", "Potluck at Site 42", "@Site 42"), shown(list(again, 0)));
    }

    @Test
    public void eventAddedAtANewPlaceWithoutATypeShowsThePlaceAndItsDetail() {
        TestSupport.signInAnonymously();
        EventsActivity events = open();
        // staff add a place, then an event there with no free-text location and no type
        FirebaseUtils.getDatabaseLocationRef(app()).child("locations/boathouse/title").setValue("Boathouse");
        Map<String, Object> race = event("Canoe Race", 60 * MINUTE, "resortLocationId", "boathouse");
        // Without a type, the detail has no "Hosted by" row.
        race.remove("type");
        // The key two minutes after Wine Tasting keeps the new event inside the seeded dates.
        write(WINE + 2 * MINUTE, race);
        // The first list() binds the rows, and the idle lets the place title reach the row before
        // the texts are read.
        list(events, 0);
        idle();
        assertTrue(shown(list(events, 0)).contains("@Boathouse"));

        row(list(events, 0), "Canoe Race").findViewById(R.id.event).performClick();
        EventDetailActivity detail = next(events, EventDetailActivity.class);
        List<String> shown = texts(detail.findViewById(R.id.nested_scroll_view));
        assertTrue(shown.contains("Boathouse"));
        assertFalse(shown.contains("Hosted by"));
    }

    @Test
    public void reminderOpensItsEventAfterTheResortWasUnstarred() {
        TestSupport.signInAnonymously();
        EventsActivity events = open();
        row(list(events, 0), "Fireworks over the Lake").findViewById(R.id.imageview_favorite).performClick();
        // unstarring the resort in the location selector drops the stored location
        app().getSharedPreferences("resort_navigator", Context.MODE_PRIVATE).edit().putString("currentLocationJson", null).commit();

        // The PendingIntent of the alarm set by the star above opens the detail after the stored
        // location was cleared.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, reminderTap()).setup().get();
        idle();
        assertEquals("Fireworks over the Lake", detail.getTitle().toString());
        assertTrue(texts(detail.findViewById(R.id.nested_scroll_view)).contains("Lakefront"));
        // Without a stored location, the detail shows the event but offers no favorite action.
        assertNull(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite));
    }

    @Test
    public void rsvpSavesThePartySizeTheSpinnerShows() {
        String uid = FirebaseAuth.standInSignInWithEmail("guest@example.com").getUid();
        EventsActivity events = open();
        row(list(events, 0), "Wine Tasting").findViewById(R.id.imageview_favorite).performClick();
        EventRSVPActivity rsvp = next(events, EventRSVPActivity.class);
        Spinner size = rsvp.findViewById(R.id.spinner);

        rsvp.findViewById(R.id.radio_attending).performClick();
        // Choosing a size, switching to not attending and back must still save the size the
        // spinner shows at submit time.
        size.setSelection(2);
        idleFor(100);
        rsvp.findViewById(R.id.radio_not_attending).performClick();
        rsvp.findViewById(R.id.radio_attending).performClick();
        idleFor(100);
        rsvp.findViewById(R.id.rsvp_submit).performClick();
        idle();
        // Spinner items are Integers and the database gives back a Long, hence longValue().
        assertEquals(((Integer) size.getSelectedItem()).longValue(),
                value("users/" + uid + "/campground-locations/hart-ranch/user-rsvp/events-resort/" + WINE + "/numberAttending"));
    }

    @Test
    public void anRsvpKeepsTheFilterAndReplacedListsStopListening() {
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        EventsActivity events = open();
        // The adapter is captured before filtering; filtering replaces it and the old one is
        // emptied to 0 items.
        RecyclerView.Adapter<?> unfiltered = list(events, 0).getAdapter();
        pick(events, R.id.audience, 2);
        assertEquals(0, unfiltered.getItemCount());

        RecyclerView.Adapter<?> filtered = list(events, 0).getAdapter();
        row(list(events, 0), "Wine Tasting").findViewById(R.id.imageview_favorite).performClick();
        EventRSVPActivity rsvp = next(events, EventRSVPActivity.class);
        rsvp.findViewById(R.id.radio_attending).performClick();
        rsvp.findViewById(R.id.rsvp_submit).performClick();
        idle();
        // After the RSVP rebuild the list still applies the audience filter, and the adapter that
        // was replaced is emptied as well.
        assertEquals(Arrays.asList("Friday 7/5", "6:00 PM", "Wine Tasting", "@Main Pavilion"), shown(list(events, 0)));
        assertEquals(0, filtered.getItemCount());
    }

    @Test
    public void rsvpChangesRebuildTheListOnlyWhileTheScreenIsOpen() {
        String uid = FirebaseAuth.standInSignInWithEmail("guest@example.com").getUid();
        ActivityController<EventsActivity> screen = Robolectric.buildActivity(EventsActivity.class, TestSupport.menuIntent(
                EventsActivity.class, TestSupport.chooseLocation(TestSupport.LOCATION), "events", "Events")).setup();
        idle();
        RecyclerView resort = list(screen.get(), 0);
        RecyclerView.Adapter<?> first = resort.getAdapter();
        String attending = "users/" + uid + "/campground-locations/hart-ranch/user-rsvp/events-resort/" + WINE + "/attending";
        // A change to the user's RSVP data rebuilds the resort list with a new adapter and empties
        // the old one.
        FirebaseUtils.getDatabaseRef(app()).child(attending).setValue(true);
        idle();
        assertEquals(0, first.getItemCount());

        RecyclerView.Adapter<?> last = resort.getAdapter();
        // After destroy, a further RSVP change must leave the last adapter attached and unchanged.
        screen.pause().stop().destroy();
        FirebaseUtils.getDatabaseRef(app()).child(attending).setValue(false);
        idle();
        assertSame(last, resort.getAdapter());
        assertEquals(0, last.getItemCount());
    }

    @Test
    public void aRowReusedForAnotherEventShowsOnlyThatEventsStar() {
        TestSupport.signInAnonymously();
        long now = System.currentTimeMillis();
        DatabaseReference local = FirebaseUtils.getDatabaseLocationRef(app()).child("events-local");
        // Started ten minutes ago with a 60-minute length, Campfire is still running and so stays
        // listed.
        local.child(String.valueOf(now - 10 * MINUTE)).setValue(event("Campfire", 60 * MINUTE, "type", "local"));
        EventsActivity events = open();
        list(events, 1);
        // an event added before it rebinds the rows, each to another event
        local.child(String.valueOf(now - 20 * MINUTE)).setValue(event("Yoga", 60 * MINUTE, "type", "local"));
        idle();
        list(events, 1);
        idle();

        // Starring Campfire must tint only its own row; Yoga, bound to a row that Campfire used
        // before, stays white.
        row(list(events, 1), "Campfire").findViewById(R.id.imageview_favorite).performClick();
        idle();
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row(list(events, 1), "Yoga").findViewById(R.id.imageview_favorite)).getColorFilter());
    }
}
