/*
 * Exercises the messages list against the seeded database content for the chosen location and an
 * anonymously signed-in user. Each test opens MessagesActivity, either from a menu intent or from
 * a notification-style intent carrying messageId and messageURL. It then lays the recycler out at
 * 1080 by 6000 pixels so rows are bound. Rows are read only when their height is above zero,
 * ordered by their top edge. setUp has to run before open, since menuIntent takes the location
 * that setUp chooses.
 */
package com.galrodor.resortnavigator.messages;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Message;
import com.galrodor.resortnavigator.user.AuthUIActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /**
     * Push key of the hamper giveaway in the seeded data; it forms the read flag path and serves
     * as the notification's messageId.
     */
    private static final String HAMPER = "-OeXCLP-a-f7bhbxcMxw";
    /**
     * Title colour expected for unread rows; once a row is opened its title switches to the accent
     * text colour.
     */
    private static final int UNREAD = Color.parseColor("#E8A33D");

    private CampgroundLocation location;
    private String uid;
    private MessagesActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.reset();
        location = TestSupport.chooseLocation(TestSupport.LOCATION);
        uid = TestSupport.signInAnonymously();
    }

    /**
     * The fixed layout pass is what binds rows; without it the RecyclerView has no children for
     * shownRows to read.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        idle();
        list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    private void openMenu(String menuId, String menuName) {
        open(TestSupport.menuIntent(MessagesActivity.class, location, menuId, menuName));
    }

    /** The rows that are not collapsed, top to bottom. */
    private List<View> shownRows() {
        // Collapsed rows have zero height and are skipped, so only messages that actually show are
        // counted.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0) {
                rows.add(list.getChildAt(i));
            }
        }
        // Sorting by top edge gives screen order whatever order the recycler keeps its children
        // in.
        Collections.sort(rows, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                // Tops lie between 0 and 6000 pixels, so the subtraction cannot overflow.
                return a.getTop() - b.getTop();
            }
        });
        return rows;
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (View row : shownRows()) {
            // Titles are trimmed before comparison, here and in row, so surrounding whitespace
            // does not affect a match.
            titles.add(title(row).getText().toString().trim());
        }
        return titles;
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.list_title);
    }

    private View row(String title) {
        for (View row : shownRows()) {
            if (title(row).getText().toString().trim().equals(title)) {
                return row;
            }
        }
        // A missing title fails at the lookup, with its name in the message, instead of causing a
        // null pointer later.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void messagesShowTheUsersTopicsNewestFirstUnreadAndNotExpired() {
        openMenu("messages", "Messages");

        // The action bar title is expected to be the menu name passed in menuIntent.
        assertEquals("Messages", screen.getSupportActionBar().getTitle());
        // Not shown: the members' message (topic not the user's), two expired ones.
        assertEquals(Arrays.asList("Fourth of July raffle", "Happy hour at the Lodge",
                "Holiday hamper giveaway", "Welcome to Hart Ranch"), shownTitles());
        for (View row : shownRows()) {
            // No row has been opened in this test, so every shown title should carry the unread
            // colour.
            assertEquals(UNREAD, title(row).getCurrentTextColor());
        }
    }

    @Test
    public void aTopicListingTheUserShowsItsMessages() {
        // Setting true under the members topic's users list for this uid, before the screen opens,
        // is what makes the members' message appear.
        FirebaseDatabase.getInstance().getReference(TestSupport.app().getString(R.string.app_db))
                .child("location-data/hart-ranch/messages-config/topics/members/users/" + uid).setValue(true);
        openMenu("messages", "Messages");

        assertTrue(shownTitles().contains("Members' pool party"));
    }

    @Test
    public void rowTapShowsTheDetailsInTheLocationsTimeZoneWithTheQrCodeAndMarksItRead() {
        openMenu("messages", "Messages");
        View row = row("Holiday hamper giveaway");
        // Tapping the header expands the row; idleFor(600) lets 600 milliseconds of scheduled work
        // run before the body is read.
        row.findViewById(R.id.list_header).performClick();
        TestSupport.idleFor(600);

        assertEquals(View.VISIBLE, row.findViewById(R.id.list_body).getVisibility());
        assertEquals("Show this code at the store to collect your holiday hamper.",
                ((TextView) row.findViewById(R.id.description)).getText().toString());
        // Times are formatted as weekday, month/day and 12-hour clock in the location's time zone,
        // so the same stored instant would read differently for another location.
        assertEquals("Mon 12/1 10:00 AM", ((TextView) row.findViewById(R.id.effective_date_value)).getText().toString());
        assertEquals("Wed 12/30 11:00 PM", ((TextView) row.findViewById(R.id.end_date_value)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawable).getVisibility());
        ImageView qr = row.findViewById(R.id.qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
        // Opening a row is expected to write read = true under the user's messages for that key
        // and recolour its title with the accent text colour.
        assertEquals(true, TestSupport.value("users/" + uid + "/campground-locations/hart-ranch/messages/" + HAMPER + "/read"));
        assertEquals(ContextCompat.getColor(screen, R.color.app_color_accent_text), title(row).getCurrentTextColor());
    }

    @Test
    public void qrCodeWaitsForItsTimeAndNoEndTimeHidesTheEndRow() {
        openMenu("messages", "Messages");
        View row = row("Fourth of July raffle");
        row.findViewById(R.id.list_header).performClick();
        TestSupport.idleFor(600);

        // The raffle's QR code stays hidden until its time, and because the raffle has no end time
        // the end-date row is gone.
        assertEquals(View.GONE, row.findViewById(R.id.qr_code).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.end_date_value).getVisibility());
    }

    @Test
    public void giveawaysListOnlyGiveawaysIncludingExpiredOnesAndThoseTheFormSends() {
        // Stored the way the staff form stores a giveaway: through Message.setGiveaway.
        Message sent = new Message();
        sent.setTitle("Cocoa night");
        sent.setUserGroup("currentGuest");
        sent.setCategory("giveaways");
        sent.setGiveaway(true);
        sent.setDeliveryTime(System.currentTimeMillis());
        sent.setEffectiveTime(System.currentTimeMillis());
        // An end time of 0 is how these tests store a message with no end.
        sent.setEndTime(0L);
        FirebaseDatabase.getInstance().getReference(TestSupport.app().getString(R.string.app_db))
                .child("location-data/hart-ranch/messages").push().setValue(sent);
        openMenu("giveaways", "Giveaways");

        // The expected order is the newly pushed giveaway, then the hamper, then the expired
        // cooler giveaway, whose title is prefixed with the expired text and a space. Expired
        // giveaways stay listed on this tab even though the messages tab hides expired messages.
        assertEquals(Arrays.asList("Cocoa night", "Holiday hamper giveaway",
                TestSupport.app().getString(R.string.expired_text) + " Summer cooler giveaway"), shownTitles());
    }

    @Test
    public void notificationOpensItsMessageAndLink() {
        // A messageId extra should expand that message on open, and a messageURL extra should make
        // the screen start a VIEW intent for the link.
        open(new Intent(TestSupport.app(), MessagesActivity.class)
                .putExtra("messageId", HAMPER).putExtra("messageURL", "https://example.com/hamper"));

        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/hamper", browser.getDataString());
        assertEquals(View.VISIBLE, row("Holiday hamper giveaway").findViewById(R.id.list_body).getVisibility());
    }

    @Test
    public void notificationWithoutAnIdOpensTheListWithNothingExpanded() {
        // An explicit null messageId must still open the plain list: four rows, every body
        // collapsed, and no browser intent started.
        open(new Intent(TestSupport.app(), MessagesActivity.class).putExtra("messageId", (String) null));

        assertEquals(4, shownRows().size());
        for (View row : shownRows()) {
            assertEquals(View.GONE, row.findViewById(R.id.list_body).getVisibility());
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A message the staff form sends, for everyone, delivered now. */
    private static void send(String title) {
        Message sent = new Message();
        sent.setTitle(title);
        sent.setDescription(title + ".");
        // These messages go to the "all" group in the news category, delivered and effective now
        // and with no end time, matching what the javadoc above calls for.
        sent.setUserGroup("all");
        sent.setCategory("news");
        sent.setDeliveryTime(System.currentTimeMillis());
        sent.setEffectiveTime(System.currentTimeMillis());
        sent.setEndTime(0L);
        FirebaseDatabase.getInstance().getReference(TestSupport.app().getString(R.string.app_db))
                .child("location-data/hart-ranch/messages").push().setValue(sent);
        // idle lets the push finish and the screen's listeners react before the caller goes on.
        idle();
    }

    /**
     * After the data changes, a fresh layout pass makes the recycler rebind its rows to the new
     * positions before they are read.
     */
    private void relayout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        idle();
    }

    @Test
    public void rowsReusedForOtherMessagesShowOnlyTheirOwnBodyScannerAndReadState() {
        // Authorizes the email-signed-in user's uid for hart-ranch in the resort_navigator
        // preferences before the screen opens.
        AuthUIActivity.setUserAuthorization(FirebaseAuth.standInSignInWithEmail("staff@example.com").getUid(),
                "hart-ranch", TestSupport.app().getSharedPreferences("resort_navigator", 0));
        send("Pool closed today");
        send("Pool open again");
        openMenu("messages", "Messages");
        // One row is expanded before new data arrives, so a holder rebound to another message must
        // not keep that expanded body.
        row("Pool open again").findViewById(R.id.list_header).performClick();
        idle();

        // a new message rebinds the rows, each to another message
        send("Pancakes at nine");
        relayout();
        for (View row : shownRows()) {
            // A visible body must show a non-empty description, and the scanner must be visible
            // only on the hamper row.
            if (row.findViewById(R.id.list_body).getVisibility() == View.VISIBLE) {
                assertTrue(((TextView) row.findViewById(R.id.description)).getText().length() > 0);
            }
            assertEquals(title(row).getText().toString().trim().equals("Holiday hamper giveaway") ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.scanner).getVisibility());
        }
        // Opening the hamper marks only that message read; the welcome row must keep the unread
        // colour.
        row("Holiday hamper giveaway").findViewById(R.id.list_header).performClick();
        idle();
        assertEquals(UNREAD, title(row("Welcome to Hart Ranch")).getCurrentTextColor());
    }

    @Test
    public void closedScreenStopsListening() {
        // A controller is kept so the lifecycle can be driven through destroy after setup.
        ActivityController<MessagesActivity> controller = Robolectric.buildActivity(MessagesActivity.class,
                TestSupport.menuIntent(MessagesActivity.class, location, "messages", "Messages")).setup();
        idle();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter();
        assertTrue(adapter.getItemCount() > 0);
        controller.pause().stop().destroy();
        // After destroy the adapter must report no items.
        assertEquals(0, adapter.getItemCount());
    }
}
