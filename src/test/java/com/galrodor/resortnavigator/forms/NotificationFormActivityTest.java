/*
 * Exercises NotificationFormActivity as a staff user signed in by email, checking the message it
 * pushes under hart-ranch's messages node. setUp seeds a pavilion title so it can appear as a
 * location choice and snapshots the existing messages. It then builds the form and lays out its
 * RecyclerView so every row is bound. The helpers find a row's input as the last child of its item
 * view, then type text, choose from an AlertDialog list or set a DatePickerDialog. pushed()
 * compares against the snapshot to isolate the one new message. Rows used: 0 title, 1 description,
 * 2 category, 3 user group, 4 location, 5 start date, 6 end date, 7 submit.
 */
package com.galrodor.resortnavigator.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationFormActivityTest {

    private static final String MESSAGES = "location-data/hart-ranch/messages";

    private Map<?, ?> seeded;
    private NotificationFormActivity form;
    private RecyclerView rows;

    /** The staff member opens the form from the staff menu's tile. */
    @Before
    public void setUp() {
        TestSupport.reset();
        CampgroundLocation location = TestSupport.chooseLocation(TestSupport.LOCATION);
        // The creator asserted later, uid-staff-example-com, is the uid of this email sign-in.
        FirebaseAuth.getInstance().standInSignInWithEmail("staff@example.com");
        // Writing the title under test-pavilion makes Test Pavilion pickable, and its key,
        // test-pavilion, is what lands in resortLocationId.
        FirebaseDatabase.getInstance().getReference(TestSupport.app().getString(R.string.app_db))
                .child("location-data/hart-ranch/locations/test-pavilion/title").setValue("Test Pavilion");
        idle();
        // Taken before the form opens so pushed() can tell the form's message apart from the
        // messages already in the node.
        seeded = (Map<?, ?>) TestSupport.value(MESSAGES);
        form = Robolectric.buildActivity(NotificationFormActivity.class, TestSupport.menuIntent(
                NotificationFormActivity.class, location, "notification-form", "Send Message")).setup().get();
        idle();
        rows = form.findViewById(R.id.recyclerView);
        // Measuring 1080 by 4000 pixels and laying out binds all eight rows.
        // findViewHolderForAdapterPosition returns null for rows that were never bound, so field()
        // depends on this.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
    }

    /** The input of the row at position (a text field, a picker or the submit button). */
    private View field(int position) {
        ViewGroup row = (ViewGroup) rows.findViewHolderForAdapterPosition(position).itemView;
        // The input is the row's last child, after any label.
        return row.getChildAt(row.getChildCount() - 1);
    }

    private void type(int position, String text) {
        ((EditText) field(position)).setText(text);
    }

    private void pick(int position, String option) {
        field(position).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list item whose text equals option, so labels must match the dialog's items
        // exactly.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(option));
    }

    private void pickDate(int position, int year, int month, int day) {
        field(position).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass 1-based months, as Joda's DateTime does, but the picker wants zero-based
        // ones, so 7 becomes 6, which is July.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The one message the form pushed, or null. */
    private Map<?, ?> pushed() {
        Map<Object, Object> all = new HashMap<Object, Object>((Map<?, ?>) TestSupport.value(MESSAGES));
        // Drops every key seen at setUp, leaving only the entries added since.
        all.keySet().removeAll(seeded.keySet());
        // More than one new entry fails the test, so the form must push once per submit.
        assertTrue(all.size() <= 1);
        return all.isEmpty() ? null : (Map<?, ?>) all.values().iterator().next();
    }

    @Test
    public void filledFormPushesTheMessageWithTopicKeysAndDates() {
        assertEquals("Send Message", form.getSupportActionBar().getTitle());
        type(0, "Cocoa night");
        type(1, "Free cocoa at the Lodge.");
        pick(2, "Giveaways");
        pick(3, "Current Guests");
        pick(4, "Test Pavilion");
        pickDate(5, 2099, 7, 1);
        pickDate(6, 2099, 7, 31);
        field(7).performClick();
        idle();

        assertEquals(TestSupport.app().getString(R.string.form_notification_success_toast),
                ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        Map<?, ?> message = pushed();
        assertEquals("Cocoa night", message.get("title"));
        assertEquals("Free cocoa at the Lodge.", message.get("description"));
        // Picked labels are stored as keys: Giveaways becomes giveaways and comes with giveaway
        // true, and Current Guests becomes currentGuest.
        assertEquals("giveaways", message.get("category"));
        assertEquals("currentGuest", message.get("userGroup"));
        assertEquals("test-pavilion", message.get("resortLocationId"));
        assertEquals(true, message.get("giveaway"));
        // Both dates are midnight of the picked day in the default zone, compared as epoch millis.
        assertEquals(new DateTime(2099, 7, 1, 0, 0).getMillis(), message.get("effectiveTime"));
        assertEquals(new DateTime(2099, 7, 31, 0, 0).getMillis(), message.get("endTime"));
        assertEquals("uid-staff-example-com", message.get("creator"));
        assertEquals(true, message.get("sendNotification"));
        assertEquals(true, message.get("needsSentViaCF"));
    }

    @Test
    public void missingRequiredFieldPushesNothingAndOptionalFieldsTakeTheirDefaults() {
        type(0, "Road work");
        type(1, "The east gate is closed today.");
        pick(2, "Resort News");
        field(7).performClick();
        idle();

        // Without a user group, submit shows the required toast, keeps the form open and pushes
        // nothing.
        assertEquals(TestSupport.app().getString(R.string.form_notification_required_toast),
                ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNull(pushed());

        // Choosing the group is enough for the second submit to go through, with the text typed
        // earlier kept.
        pick(3, "All");
        // Taken just before submit, as the lower bound for the default effective time.
        long before = System.currentTimeMillis();
        field(7).performClick();
        idle();
        Map<?, ?> message = pushed();
        assertEquals("all", message.get("userGroup"));
        // With Resort News, giveaway is false. The unset location leaves no resortLocationId key,
        // and the unset end date is stored as 0.
        assertEquals(false, message.get("giveaway"));
        assertFalse(message.containsKey("resortLocationId"));
        assertEquals(0L, message.get("endTime"));
        long effective = (Long) message.get("effectiveTime");
        // With no start date, effectiveTime is the submit time and equals deliveryTime.
        assertTrue(effective >= before && effective == (Long) message.get("deliveryTime"));
    }
}
