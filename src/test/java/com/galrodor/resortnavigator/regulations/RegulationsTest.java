/*
 * Robolectric tests of the regulations screen opened from the menu. They cover its list of titles
 * and the download-all button, which starts a VIEW intent for the location's regulationsURL. The
 * button must be hidden when that URL is null, empty or has no scheme, and the list's adapter must
 * empty once the activity is destroyed. open() writes the URL into the location record before the
 * screen is built, so every case goes through the same menu path with only the URL changed.
 */
package com.galrodor.resortnavigator.regulations;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegulationsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** The screen for the location as the selector caches it with this regulations URL. */
    private static RegulationsActivity open(String regulationsURL) {
        // Written before openFromMenu so the screen starts with this value; setValue(null) removes
        // the field, which is how the null case is made.
        FirebaseDatabase.getInstance().getReference("resortnavigator/campground-locations/hart-ranch/regulationsURL")
                .setValue(regulationsURL);
        return TestSupport.openFromMenu(RegulationsActivity.class, "regulations", "Regulations");
    }

    @Test
    public void listsTheRegulationsAndDownloadAllOpensTheLocationsUrl() {
        RegulationsActivity activity = open("https://www.example.com/regulations.pdf");
        assertEquals(Arrays.asList("Quiet Hours", "Pets"), texts(activity.findViewById(R.id.recycler_view)));

        activity.findViewById(R.id.download_all).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/regulations.pdf", web.getDataString());
    }

    @Test
    public void downloadAllStaysHiddenWithoutAWellFormedUrl() {
        // Each URL opens a fresh screen; the last is a bare file name with no scheme, so only a
        // full URL shows the button.
        for (String url : new String[]{null, "", "regulations.pdf"}) {
            assertEquals(View.GONE, open(url).findViewById(R.id.download_all).getVisibility());
        }
    }

    @Test
    public void aClosedScreensListNoLongerFollowsTheDatabase() {
        ActivityController<RegulationsActivity> controller = TestSupport.controllerFromMenu(RegulationsActivity.class, "regulations", "Regulations");
        RecyclerView.Adapter<?> adapter = ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(2, adapter.getItemCount());
        // An item count of 0 after destroy is how the test sees that the adapter stopped following
        // the database.
        controller.pause().stop().destroy();
        assertEquals(0, adapter.getItemCount());
    }
}
