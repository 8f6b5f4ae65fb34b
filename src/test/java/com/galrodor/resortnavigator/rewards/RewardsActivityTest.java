/*
 * Checks which rewards page the screen shows for the chosen location while signed in anonymously.
 * With the location's rewards as stored, the rewards_detail text appears and rewards_summary does
 * not; after reward r02 is removed the two swap. open() builds a new activity each time, so the
 * second check reads the database after the removal.
 */
package com.galrodor.resortnavigator.rewards;

import android.app.Activity;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens the screen from the main menu's Rewards tile; gives the text it shows. */
    private static List<String> open(CampgroundLocation location) {
        // The screen is built from the main menu's intent, and its text is read from content_frame
        // only after idle().
        Activity rewards = Robolectric.buildActivity(RewardsActivity.class, TestSupport.menuIntent(
                RewardsActivity.class, location, "rewards", "Rewards")).setup().get();
        idle();
        return TestSupport.texts(rewards.findViewById(R.id.content_frame));
    }

    @Test
    public void severalRewardsShowTheDetailPageAndOneTheSummary() {
        CampgroundLocation location = TestSupport.chooseLocation(TestSupport.LOCATION);
        TestSupport.signInAnonymously();
        String detail = TestSupport.app().getString(R.string.rewards_detail);
        String summary = TestSupport.app().getString(R.string.rewards_summary);

        List<String> shown = open(location);
        assertTrue(shown.contains("Rewards"));
        assertTrue(shown.contains(detail));
        assertFalse(shown.contains(summary));

        // The path starts at the database root named by the app_db string; the test counts on this
        // removal leaving a single reward.
        FirebaseDatabase.getInstance().getReference(TestSupport.app().getString(R.string.app_db))
                .child("location-data/hart-ranch/rewards/r02").removeValue();
        shown = open(location);
        assertTrue(shown.contains(summary));
        assertFalse(shown.contains(detail));
    }
}
