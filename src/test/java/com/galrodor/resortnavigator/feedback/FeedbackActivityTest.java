/*
 * Drives FeedbackActivity through Robolectric as a signed-in guest of the chosen location and
 * checks what it writes to the database. setUp builds the activity from the menu tile's intent.
 * Each test fills the first pager page (name, site, dates), moves to the second page with the next
 * button, then sets ratings or comments and taps submit. Results are read back with
 * TestSupport.value under the location's user-feedback node, along with the latest toast and
 * whether the activity finishes. Each test starts from TestSupport.reset, so no feedback exists
 * before submit.
 */
package com.galrodor.resortnavigator.feedback;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.CampgroundLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private String uid;
    private FeedbackActivity feedback;

    @Before
    public void setUp() {
        // Reset comes first so no database, preference or sign-in state carries over from an
        // earlier test.
        TestSupport.reset();
        CampgroundLocation location = TestSupport.chooseLocation(TestSupport.LOCATION);
        // Signed in before the activity is built, and the first test expects this uid in the
        // pushed entry.
        uid = TestSupport.signInAnonymously();
        // The intent of the main menu's Feedback tile.
        feedback = Robolectric.buildActivity(FeedbackActivity.class, TestSupport.menuIntent(
                FeedbackActivity.class, location, "feedback", "Feedback")).setup().get();
        // Flushes the work queued while the activity set up, so the views are ready before any
        // test taps them.
        idle();
    }

    private void type(int id, String text) {
        ((EditText) feedback.findViewById(id)).setText(text);
    }

    /** Taps a date button and picks the day in the date picker. */
    private void pickDate(int button, int year, int month, int day) {
        // The click opens a DatePickerDialog, and idling lets it show before it is fetched as the
        // latest dialog.
        feedback.findViewById(button).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month here is Calendar-style and zero-based, so pickDate(..., 2027, 5, 1) means June
        // 1 and the text view reads 6/1/2027.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads epoch millis in the America/Denver zone, the zone the selector caches for hart-ranch,
     * so the day and month checks do not depend on the JVM's default zone.
     */
    private static Calendar denver(long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/Denver"));
        c.setTimeInMillis(millis);
        return c;
    }

    @Test
    public void ratingsAndCommentsArePushedToTheLocationsFeedback() {
        // The title matches the one passed to menuIntent.
        assertEquals("Feedback", ((Toolbar) feedback.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(android.view.View.VISIBLE, feedback.findViewById(R.id.ad_drawee).getVisibility());
        type(R.id.name, "Pat Camper");
        type(R.id.site_number, "B12");
        pickDate(R.id.startdate, 2027, 5, 1);
        pickDate(R.id.enddate, 2027, 5, 4);
        assertEquals("6/1/2027", ((TextView) feedback.findViewById(R.id.startdatetext)).getText().toString());
        assertEquals("6/4/2027", ((TextView) feedback.findViewById(R.id.enddatetext)).getText().toString());
        feedback.findViewById(R.id.next).performClick();
        // The next button moves the pager to page 1, where the rating bars and the comments field
        // sit.
        assertEquals(1, ((ViewPager) feedback.findViewById(R.id.container)).getCurrentItem());

        ((RatingBar) feedback.findViewById(R.id.cleanlinessRatingBar)).setRating(4);
        ((RatingBar) feedback.findViewById(R.id.staffRatingBar)).setRating(5);
        ((RatingBar) feedback.findViewById(R.id.amenitiesRatingBar)).setRating(3);
        type(R.id.additionalComments, "Lovely pool.");
        feedback.findViewById(R.id.submit).performClick();
        idle();

        // Exactly one entry sits there under a key the test does not know, so the test takes the
        // only value.
        Map<?, ?> all = (Map<?, ?>) value("user-written/hart-ranch/user-feedback");
        assertEquals(1, all.size());
        Map<?, ?> sent = (Map<?, ?>) all.values().iterator().next();
        assertEquals(uid, sent.get("uid"));
        assertEquals("Pat Camper", sent.get("name"));
        assertEquals("B12", sent.get("siteNumber"));
        // Whole-number ratings come back from the database as Long, hence 4L rather than 4.
        assertEquals(4L, sent.get("cleanliness"));
        assertEquals(5L, sent.get("staff"));
        assertEquals(3L, sent.get("amenities"));
        assertEquals("Lovely pool.", sent.get("additionalComments"));
        Calendar start = denver((Long) sent.get("startDate"));
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JUNE, start.get(Calendar.MONTH));
        assertEquals(4, denver((Long) sent.get("endDate")).get(Calendar.DAY_OF_MONTH));
        // A successful submit shows the thank-you toast and finishes the activity.
        assertEquals(feedback.getString(R.string.thank_you_for_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void withoutARatingOrAComment_nothingIsSent() {
        type(R.id.name, "Pat Camper");
        feedback.findViewById(R.id.next).performClick();
        // Whitespace-only comments count as empty, and no rating bar is touched.
        type(R.id.additionalComments, "   ");
        feedback.findViewById(R.id.submit).performClick();
        idle();

        // Nothing is written under user-written, not even an empty feedback node.
        assertNull(value("user-written"));
        assertEquals(feedback.getString(R.string.add_rating_or_comments), ShadowToast.getTextOfLatestToast());
        // The activity stays open so the guest can still add a rating or a comment.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void feedbackGoesToTheMenusResortWhenNoneIsStored() {
        // unstarring the resort in the location selector drops the stored location
        TestSupport.app().getSharedPreferences("resort_navigator", 0).edit().putString("currentLocationJson", null).commit();
        // Even with the stored location cleared, submit still targets hart-ranch, the location
        // carried in the menu intent.
        feedback.findViewById(R.id.next).performClick();
        ((RatingBar) feedback.findViewById(R.id.staffRatingBar)).setRating(5);
        // A single rating is enough for the entry to be sent.
        feedback.findViewById(R.id.submit).performClick();
        idle();

        Map<?, ?> all = (Map<?, ?>) value("user-written/hart-ranch/user-feedback");
        assertEquals(5L, ((Map<?, ?>) all.values().iterator().next()).get("staff"));
        assertTrue(feedback.isFinishing());
    }
}
