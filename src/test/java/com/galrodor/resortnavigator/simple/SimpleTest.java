/*
 * Tests the list screen the menu opens for amenities. It checks the titles, the hours column a
 * header tap expands, how rows behave when rebinding moves them to another item, and that
 * destroying the activity empties the adapter. Items are written under
 * location-data/hart-ranch/amenities, where the key sets the row: x3 comes after the two existing
 * items and x0 before them.
 */
package com.galrodor.resortnavigator.simple;

import android.support.v7.widget.RecyclerView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.Hours;
import com.galrodor.resortnavigator.model.Simple;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SimpleTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static RecyclerView open() {
        SimpleActivity activity = TestSupport.openFromMenu(SimpleActivity.class, "amenities", "Amenities");
        assertEquals("Amenities", activity.getSupportActionBar().getTitle());
        return activity.findViewById(R.id.recycler_view);
    }

    /** Taps the row's header and gives its hours column. */
    private static List<String> expand(RecyclerView list, int row) {
        // The header is tapped first and the hours column read afterwards, from the same child
        // view.
        list.getChildAt(row).findViewById(R.id.list_header).performClick();
        return texts(list.getChildAt(row).findViewById(R.id.hours));
    }

    @Test
    public void listsTheItemsOfItsMenu() {
        assertEquals(Arrays.asList("Wi-Fi", "Clubhouse"), texts(open()));
    }

    @Test
    public void hoursGroupEqualNeighboursAndShowMissingDaysAsClosed() {
        // Monday and Tuesday share one split day, Wednesday differs, Thursday and Friday are
        // absent, and Saturday repeats the split day.
        List<Hours> split = Arrays.asList(hours("7:00 AM", "11:00 AM"), hours("5:00 PM", "9:00 PM"));
        Map<String, List<Hours>> week = new HashMap<>();
        week.put("Mon", split);
        week.put("Tue", split);
        week.put("Wed", Collections.singletonList(hours("7:00 AM", "9:00 PM")));
        week.put("Sat", split);
        Simple cafe = new Simple();
        cafe.setTitle("Cafe");
        cafe.setHours(week);
        FirebaseDatabase.getInstance().getReference("resortnavigator/location-data/hart-ranch/amenities/x3").setValue(cafe);

        // Equal neighbours merge into one range ("Mon - Tue") and absent neighbours merge as
        // "Closed" ("Thu - Fri"). Saturday stays apart from Mon - Tue because the days between
        // differ, and absent Sunday shows as Closed. A day's periods are joined with a newline.
        assertEquals(Arrays.asList("Mon - Tue", "7:00 AM - 11:00 AM\n5:00 PM - 9:00 PM", "Wed", "7:00 AM - 9:00 PM",
                "Thu - Fri", "Closed", "Sat", "7:00 AM - 11:00 AM\n5:00 PM - 9:00 PM", "Sun", "Closed"), expand(open(), 2));
    }

    @Test
    public void rowsBoundToAnotherItemStartCollapsedAndShowOnlyThatItemsHours() {
        RecyclerView list = open();
        // Both existing rows are expanded before the new item arrives.
        expand(list, 0);
        expand(list, 1);
        Simple pool = new Simple();
        pool.setTitle("Pool");
        // a new first item: every row is bound again, to the item one place up
        FirebaseDatabase.getInstance().getReference("resortnavigator/location-data/hart-ranch/amenities/x0").setValue(pool);
        idle();
        TestSupport.layout(list);
        assertEquals(Arrays.asList("Pool", "Wi-Fi", "Clubhouse"), texts(list));
        // Row 1 now shows Wi-Fi, and tapping its header yields no hours, so nothing of the
        // Clubhouse hours expanded in that row before carries over.
        assertEquals(Collections.<String>emptyList(), expand(list, 1));
    }

    @Test
    public void aClosedScreensListNoLongerFollowsTheDatabase() {
        ActivityController<SimpleActivity> controller = TestSupport.controllerFromMenu(SimpleActivity.class, "amenities", "Amenities");
        RecyclerView.Adapter<?> adapter = ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(2, adapter.getItemCount());
        // An item count of 0 after destroy shows that the adapter stopped following the database.
        controller.pause().stop().destroy();
        assertEquals(0, adapter.getItemCount());
    }

    /**
     * Builds one open-close period for the hours map.
     */
    private static Hours hours(String open, String close) {
        Hours hours = new Hours();
        hours.setOpen(open);
        hours.setClose(close);
        return hours;
    }
}
