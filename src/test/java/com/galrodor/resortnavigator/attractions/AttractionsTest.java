/*
 * Tests the attractions list opened from its main menu tile on the seeded location: what each row
 * shows and what a tap on it sends, how a reused row is rebound, the banner ad inside and outside
 * its time window, and that the list empties once the screen is destroyed. Each test opens a fresh
 * screen through TestSupport.openFromMenu, which lays the window out so the RecyclerView has
 * created its rows.
 */
package com.galrodor.resortnavigator.attractions;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.business.BusinessAdapter;
import com.galrodor.resortnavigator.business.BusinessDetailActivity;
import com.galrodor.resortnavigator.model.Business;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttractionsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Opens the screen as its main menu tile does, with menuId "attractions" and that title, laid
     * out and with the work due on the main looper already run.
     */
    private static AttractionsActivity open() {
        return TestSupport.openFromMenu(AttractionsActivity.class, "attractions", "Attractions");
    }

    @Test
    public void rowsShowTitleDistanceAndCategoryAndOpenTheDetail() {
        AttractionsActivity activity = open();
        assertEquals("Attractions", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Row 0 gives its texts in layout order: the title, the category, then the distance split
        // into its number and its unit.
        assertEquals(Arrays.asList("Mount Rushmore National Memorial", "Landmark", "24.5", "mi"),
                texts(list.getChildAt(0)));
        // no category and no distance: only the title
        assertEquals(Collections.singletonList("Chapel in the Hills"), texts(list.getChildAt(2)));

        // The tapped row's Business travels as a parcelable extra keyed by the model class name;
        // row 1 is the seeded attraction a2.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusinessDetailActivity.class.getName(), detail.getComponent().getClassName());
        Business business = detail.getParcelableExtra("com.galrodor.resortnavigator.model.Recreation");
        assertEquals("a2", business.getId());
        assertEquals("Reptile Gardens", business.getTitle());
    }

    @Test
    public void aRowRecycledForABusinessWithACategoryShowsTheCategory() {
        RecyclerView list = open().findViewById(R.id.recycler_view);
        // The chapel's row (no category: hidden, title centred) rebound to Mount Rushmore's, as scrolling does.
        BusinessAdapter.MyHolder row = (BusinessAdapter.MyHolder) list.findViewHolderForAdapterPosition(2);
        // Binding position 0 into the holder created for position 2 reproduces a recycled row, so
        // whatever the chapel's bind hid or moved must be put back.
        list.getAdapter().bindViewHolder(row, 0);
        TextView category = row.itemView.findViewById(R.id.list_category);
        assertEquals(View.VISIBLE, category.getVisibility());
        assertEquals("Landmark", category.getText().toString());
        // A rule value of 0 means CENTER_VERTICAL is off again, so the title no longer sits
        // centred as it did without a category.
        assertEquals(0, ((RelativeLayout.LayoutParams) row.titleTextView.getLayoutParams())
                .getRule(RelativeLayout.CENTER_VERTICAL));
    }

    @Test
    public void bannerAdInsideItsWindowShowsAndOpensItsUrl() {
        AttractionsActivity activity = open();
        View ad = activity.findViewById(R.id.ad_drawee);
        // Visible because the seeded ad's start and end dates enclose the current time.
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/tours", web.getDataString());
    }

    @Test
    public void adOutsideItsWindowShowsNothing() {
        long now = System.currentTimeMillis();
        DatabaseReference ad = FirebaseDatabase.getInstance()
                .getReference("resortnavigator/location-data/hart-ranch/ads/pages/attractions/ad1");
        // An end 100000 ms in the past closes the window, and the freshly opened screen is
        // expected to hide the ad.
        ad.child("endDate").setValue(now - 100000);
        assertEquals(View.GONE, open().findViewById(R.id.ad_drawee).getVisibility());
        // A start 100000 ms in the future, with endDate set to 0, is a window that has not begun,
        // which must also hide the ad.
        ad.child("startDate").setValue(now + 100000);
        ad.child("endDate").setValue(0);
        assertEquals(View.GONE, open().findViewById(R.id.ad_drawee).getVisibility());
    }

    @Test
    public void aClosedScreensListNoLongerFollowsTheDatabase() {
        ActivityController<AttractionsActivity> controller = TestSupport.controllerFromMenu(AttractionsActivity.class, "attractions", "Attractions");
        RecyclerView.Adapter<?> adapter = ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Taking the screen through pause, stop and destroy is expected to leave the adapter with
        // 0 items, so database changes no longer reach a closed screen's list.
        controller.pause().stop().destroy();
        assertEquals(0, adapter.getItemCount());
    }
}
