/*
 * Robolectric tests of the dining screen as the main menu opens it for the test location, covering
 * its tab titles, the single-restaurant detail page, the banner ad offset and what happens to the
 * lists once the screen is destroyed. Each test writes the data it needs to FirebaseDatabase
 * before calling open(), so the tabs it reads reflect that data. The controller and activity
 * fields are shared between open() calls, so a second call tears down the first screen before
 * building a new one.
 */
package com.galrodor.resortnavigator.dining;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.model.Business;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.page;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiningTest {

    /**
     * Null until the first open(); kept so that the next open() can take the previous screen
     * through its lifecycle end.
     */
    private ActivityController<DiningActivity> controller;
    private DiningActivity activity;

    /**
     * Runs before every test; the tab lists asserted below depend on starting from the state that
     * TestSupport.reset() sets up, not on writes left by an earlier test.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens the screen (closing the one open before, as Back does) and gives its tab titles. */
    private List<String> open() {
        if (controller != null) {
            // The pause, stop, destroy order matches a real Back press;
            // aClosedScreensListsNoLongerFollowTheDatabase relies on destroy detaching the lists.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(DiningActivity.class, TestSupport.menuIntent(DiningActivity.class,
                TestSupport.chooseLocation(TestSupport.LOCATION), "dining", "Dining")).setup();
        activity = controller.get();
        idle();
        // Layout is forced between two idle() calls so the pager pages and tab views exist before
        // page() and texts() read them.
        TestSupport.layout(activity.getWindow().getDecorView());
        idle();
        return texts(activity.findViewById(R.id.tabs));
    }

    /**
     * Flattens the first tab's list rows into their texts, in row order.
     */
    private List<String> firstTabRows() {
        return texts(page(activity, 0).findViewById(R.id.recycler_view));
    }

    @Test
    public void theSingleResortRestaurantIsTheFirstTabsDetailPage() {
        // With exactly one resort restaurant seeded, the first tab is titled with that
        // restaurant's name and shows its detail rather than a list.
        assertEquals(Arrays.asList("Ranch House Grill", "Delivery", "Local Dining"), open());
        View detail = page(activity, 0);
        assertEquals("Burgers and steaks by the pool.",
                ((TextView) detail.findViewById(R.id.description)).getText().toString().trim());
        assertTrue(texts(detail).containsAll(Arrays.asList("Mon - Fri\nSat - Sun", "11:00 AM - 9:00 PM\n8:00 AM - 10:00 PM")));

        detail.findViewById(R.id.menu_button).performClick();
        // The menu button starts an activity whose data string is the restaurant's menu URL.
        assertEquals("https://www.example.com/grill-menu", shadowOf(activity).getNextStartedActivity().getDataString());
        // the once-only special popped up and is remembered under the restaurant's own key
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Special Dialog"));
        // The key joins the restaurant key "grill", an underscore and the hashCode of the
        // special's HTML, so a different special text normally yields a new key.
        assertTrue(activity.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE)
                .contains("grill_" + "<p>Taco Tuesday</p>".hashCode()));
    }

    @Test
    public void theResortTabFollowsTheNumberOfResortRestaurants() {
        // A second entry under the same restaurants node turns the single-restaurant case into a
        // list.
        DatabaseReference restaurants = FirebaseDatabase.getInstance()
                .getReference("resortnavigator/location-data/hart-ranch/dining-resort/restaurants");
        Business cafe = new Business();
        cafe.setTitle("Pool Cafe");
        cafe.setDistance(0.1);
        restaurants.child("cafe").setValue(cafe);
        // With two resort restaurants, the first tab gets the generic "Resort Dining" title.
        assertEquals(Arrays.asList("Resort Dining", "Delivery", "Local Dining"), open());
        // resort rows show no distance
        assertEquals(Arrays.asList("Pool Cafe", "Ranch House Grill"), firstTabRows());

        // With no resort restaurants, the resort tab is dropped and Delivery becomes tab 0, whose
        // rows do show a distance ("3.1", "mi").
        restaurants.removeValue();
        assertEquals(Arrays.asList("Delivery", "Local Dining"), open());
        assertEquals(Arrays.asList("Black Hills Pizza", "Pizza", "3.1", "mi"), firstTabRows());
    }

    @Test
    public void theBannerAdRaisesThePagerAboveIt() {
        DatabaseReference ad = FirebaseDatabase.getInstance()
                .getReference("resortnavigator/location-data/hart-ranch/ads/pages/dining/ad1");
        ad.child("title").setValue("Pizza Night");
        ad.child("drawable").setValue("https://www.example.com/ads/pizza.png");
        ad.child("url").setValue("https://www.example.com/pizza");
        ad.child("startDate").setValue(1577836800000L);
        ad.child("endDate").setValue(0);
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_drawee).getVisibility());
        // The expected margin is 50dp converted to pixels with the display density and rounded,
        // the same way the pager's bottom margin must be sized to clear the ad.
        int adHeight = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        assertEquals(adHeight, ((CoordinatorLayout.LayoutParams) activity.findViewById(R.id.container)
                .getLayoutParams()).bottomMargin);
    }

    @Test
    public void aClosedScreensListsNoLongerFollowTheDatabase() {
        open();
        // The adapter is captured while the screen is alive so it can still be checked after
        // destroy.
        RecyclerView.Adapter<?> delivery = ((RecyclerView) page(activity, 1).findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(1, delivery.getItemCount());
        controller.pause().stop().destroy();
        Business pizza = new Business();
        pizza.setTitle("Night Owl Pizza");
        FirebaseDatabase.getInstance().getReference("resortnavigator/location-data/hart-ranch/dining-delivery/restaurants/d2")
                .setValue(pizza);
        idle();
        // The count drops from 1 to 0 instead of rising to 2: the adapter was emptied at destroy,
        // and the later database write did not reach it.
        assertEquals(0, delivery.getItemCount());
    }
}
