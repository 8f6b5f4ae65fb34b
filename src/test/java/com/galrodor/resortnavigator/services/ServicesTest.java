/*
 * Tests the services screen's two pager pages: page 0 lists the resort's services, and page 1
 * shows a category grid whose icon tap swaps in a list of that category's local services. The
 * first test checks the texts, and that leaving page 1 and returning shows the grid again with the
 * list GONE. The second opens two category lists in turn and checks that, once the activity is
 * destroyed, every adapter it created, replaced ones included, holds 0 items.
 */
package com.galrodor.resortnavigator.services;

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

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void resortListAndLocalGridThatReturnsOnTabChange() {
        ServicesActivity activity = TestSupport.openFromMenu(ServicesActivity.class, "services", "Services");
        RecyclerView services = page(activity, 0).findViewById(R.id.services_recycler_view);
        assertEquals(Arrays.asList("Laundry", "Propane"), texts(services));

        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(1);
        RecyclerView grid = page(activity, 1).findViewById(R.id.category_grid_view);
        RecyclerView list = page(activity, 1).findViewById(R.id.services_recycler_view);
        assertEquals(Arrays.asList("Grocery", "RV Repair"), texts(grid));
        // Tapping the icon of the second tile, RV Repair, fills the list on the same page; the
        // list is laid out before its row texts are read.
        grid.getChildAt(1).findViewById(R.id.menu_icon).performClick();
        idle();
        TestSupport.layout(list);
        // The row shows name, description and a distance split into number and unit.
        assertEquals(Arrays.asList("Black Hills RV Service", "Mobile repair", "9.5", "mi"), texts(list));

        // leaving the tab and coming back shows the grid again
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void replacedAndClosedListsNoLongerFollowTheDatabase() {
        ActivityController<ServicesActivity> controller = TestSupport.controllerFromMenu(ServicesActivity.class, "services", "Services");
        ServicesActivity closing = controller.get();
        RecyclerView.Adapter<?> resort = ((RecyclerView) page(closing, 0).findViewById(R.id.services_recycler_view)).getAdapter();
        ((ViewPager) closing.findViewById(R.id.container)).setCurrentItem(1);
        RecyclerView grid = page(closing, 1).findViewById(R.id.category_grid_view);
        RecyclerView list = page(closing, 1).findViewById(R.id.services_recycler_view);
        // The Grocery list is opened first and its adapter kept.
        grid.getChildAt(0).findViewById(R.id.menu_icon).performClick();
        idle();
        RecyclerView.Adapter<?> grocery = list.getAdapter();
        // Back while the list shows returns the page to its grid instead of closing, so the grid
        // is laid out again and its second tile opened, giving a new list adapter.
        closing.onBackPressed();
        TestSupport.layout(grid);
        grid.getChildAt(1).findViewById(R.id.menu_icon).performClick();
        idle();
        RecyclerView.Adapter<?> repair = list.getAdapter();
        RecyclerView.Adapter<?> categories = grid.getAdapter();
        controller.pause().stop().destroy();
        // All four adapters, including grocery's, which the repair list replaced, must be empty
        // after destroy.
        assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(resort.getItemCount(), grocery.getItemCount(),
                repair.getItemCount(), categories.getItemCount()));
    }
}
