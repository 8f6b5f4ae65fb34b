/*
 * Checks the recreation screen's two tabs, opened from the menu before each test. The resort tab
 * lists amenities whose rows expand to a description and hours. The local tab shows a category
 * grid; tapping a tile hides the grid and lists that category's businesses. Back or Up from such a
 * list returns to the grid, while back from the grid finishes the activity. The last test drives a
 * separate activity through destroy and checks that every list's adapter is empty.
 */
package com.galrodor.resortnavigator.recreation;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.page;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecreationTest {

    /**
     * Opened in setUp, so each test starts on a newly opened screen.
     */
    private RecreationActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = TestSupport.openFromMenu(RecreationActivity.class, "recreation", "Recreation");
    }

    @Test
    public void resortTabRowsExpandToTheirDescriptionAndGroupedHours() {
        // Page 0 is the resort tab, and its rows are read in list order.
        RecyclerView list = page(activity, 0).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Swimming Pool", "Mini Golf"), texts(list));

        View pool = list.getChildAt(0);
        pool.findViewById(R.id.list_header).performClick();
        // Days that share the same hours appear as one range label followed by its times, so Mon -
        // Fri is followed by 10:00 AM - 8:00 PM.
        assertEquals(Arrays.asList("Mon - Fri", "10:00 AM - 8:00 PM", "Sat - Sun", "9:00 AM - 10:00 PM"),
                texts(pool.findViewById(R.id.hours)));
        assertEquals("Heated outdoor pool with a kiddie pool.", texts(pool.findViewById(R.id.description)).get(0));
    }

    /** Taps the category tile at position and gives the rows then listed. */
    private static String tapCategory(RecyclerView grid, int position, RecyclerView list) {
        // The grid is laid out first so the tile at that position exists as a child; the list is
        // laid out only after the tap has switched the page to it.
        TestSupport.layout(grid);
        grid.getChildAt(position).findViewById(R.id.menu_icon).performClick();
        idle();
        TestSupport.layout(list);
        // A tap on a category tile is expected to hide the grid.
        assertEquals(View.GONE, grid.getVisibility());
        // Every text in the list's rows is joined into one string, for example "[Meadowbrook Golf
        // Course, 18 holes, 6.4, mi]" with the distance number and unit as separate texts.
        return texts(list).toString();
    }

    @Test
    public void localCategoryListsItsBusinessesAndBackOrUpReturnsToTheGrid() {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // Both views live on page 1 at once; which one shows depends on whether a category is
        // open.
        RecyclerView grid = page(activity, 1).findViewById(R.id.category_grid_view);
        RecyclerView list = page(activity, 1).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Golf", "Fishing"), texts(grid));

        assertEquals("[Meadowbrook Golf Course, 18 holes, 6.4, mi]", tapCategory(grid, 0, list));
        // Back while a category list is open returns to the grid instead of finishing.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        assertEquals("[Pactola Reservoir, Lake, 18.9, mi]", tapCategory(grid, 1, list));
        TestSupport.up(activity); // in a category list: back to the grid
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Up from a category list must not finish the activity.
        assertFalse(activity.isFinishing());

        // Back with the grid showing finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replacedAndClosedListsNoLongerFollowTheDatabase() {
        // A second activity is built through a controller so its lifecycle can be driven to
        // destroy, leaving the one from setUp alone.
        ActivityController<RecreationActivity> controller = TestSupport.controllerFromMenu(RecreationActivity.class, "recreation", "Recreation");
        RecreationActivity closing = controller.get();
        RecyclerView.Adapter<?> resort = ((RecyclerView) page(closing, 0).findViewById(R.id.recycler_view)).getAdapter();
        ((ViewPager) closing.findViewById(R.id.container)).setCurrentItem(1);
        RecyclerView grid = page(closing, 1).findViewById(R.id.category_grid_view);
        RecyclerView list = page(closing, 1).findViewById(R.id.recycler_view);
        tapCategory(grid, 0, list);
        RecyclerView.Adapter<?> golf = list.getAdapter();
        closing.onBackPressed();
        tapCategory(grid, 1, list);
        // Opening the fishing category replaces the list's golf adapter, so golf holds the adapter
        // that was swapped out.
        RecyclerView.Adapter<?> fishing = list.getAdapter();
        RecyclerView.Adapter<?> categories = grid.getAdapter();
        controller.pause().stop().destroy();
        // All four adapters, including the replaced golf one, are expected to report zero items
        // after destroy.
        assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(resort.getItemCount(), golf.getItemCount(),
                fishing.getItemCount(), categories.getItemCount()));
    }
}
