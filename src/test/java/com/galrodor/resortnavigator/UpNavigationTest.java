/*
 * Checks where the toolbar's Up arrow leads from three kinds of screen, each reached by the clicks
 * a user makes: the business detail, a main menu screen and a delivery detail. Each step starts
 * the next screen from the intent the previous one sent, taps Up through TestSupport.up, and then
 * checks which screen finishes, which intent starts, and what the screen that follows shows.
 */
package com.galrodor.resortnavigator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;

import com.galrodor.resortnavigator.attractions.AttractionsActivity;
import com.galrodor.resortnavigator.business.BusinessDetailActivity;
import com.galrodor.resortnavigator.delivery.CampsiteDeliveryActivity;
import com.galrodor.resortnavigator.delivery.CampsiteDeliveryDetailActivity;
import com.galrodor.resortnavigator.menu.GridMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.layout;
import static com.galrodor.resortnavigator.TestSupport.start;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static com.galrodor.resortnavigator.TestSupport.up;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpNavigationTest {

    @Before
    public void setUp() {
        // Back to the seed with nobody signed in, so the counts and texts below do not depend on
        // what an earlier test wrote.
        TestSupport.reset();
    }

    @Test
    public void upLeavesForTheParentScreen() throws Exception {
        AttractionsActivity attractions = TestSupport.openFromMenu(AttractionsActivity.class, "attractions", "Attractions");
        ((RecyclerView) attractions.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The business detail has several parents: Up does what Back does.
        BusinessDetailActivity business = start(BusinessDetailActivity.class, shadowOf(attractions).getNextStartedActivity());
        // A null intent means Up started no activity here: the detail only finishes, which the
        // next line checks.
        assertNull(up(business));
        assertTrue(business.isFinishing());

        // A main menu screen: a new main menu, of the chosen location.
        GridMenuActivity menu = start(GridMenuActivity.class, up(attractions));
        // Up from a main menu screen both finishes it and sends the intent that the new
        // GridMenuActivity above was started from.
        assertTrue(attractions.isFinishing());
        RecyclerView grid = menu.findViewById(R.id.gridview);
        layout(grid);
        // The grid has one tile per child of the location's main-menu node in the database, so the
        // expected count follows the seed instead of a fixed number.
        assertEquals(((Map<?, ?>) TestSupport.value("location-data/hart-ranch/main-menu")).size(),
                grid.getAdapter().getItemCount());
        assertTrue(texts(grid).contains("Attractions"));

        // The delivery detail: the device hands the up intent to the singleTop list below it.
        ActivityController<CampsiteDeliveryActivity> list = Robolectric.buildActivity(CampsiteDeliveryActivity.class,
                TestSupport.menuIntent(CampsiteDeliveryActivity.class, TestSupport.chooseLocation(TestSupport.LOCATION),
                        "campsite-deliveries", "Campsite Delivery")).setup();
        // Runs the database callbacks that fill the list before its rows are laid out and read.
        TestSupport.idle();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        layout(rows);
        // The row texts before the round trip, kept to compare with the rows after the list has
        // taken the up intent.
        List<String> shown = texts(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        CampsiteDeliveryDetailActivity detail = start(CampsiteDeliveryDetailActivity.class,
                shadowOf(list.get()).getNextStartedActivity());
        Intent back = up(detail);
        assertTrue(detail.isFinishing());
        // The up intent names the list's own component, and the list is declared singleTop, so the
        // device hands the intent to the list already below instead of creating a new one.
        assertEquals(list.get().getComponentName(), back.getComponent());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // newIntent delivers the up intent to that same list instance; laid out again, its rows
        // must show exactly the texts they showed before.
        list.newIntent(back);
        layout(rows);
        assertEquals(shown, texts(rows));
        assertTrue(shown.contains("Firewood Bundle"));
    }
}
