/*
 * Tests LocationSelector, the list of locations a signed-in user picks from. setUp grants fine
 * location permission, and each test opens the activity, then reads rows by laying out the
 * RecyclerView and looking up each adapter position's title. Tests drive the list through a
 * location fix, the search field, row taps and star taps. They check row order, cached preferences
 * and started intents, the nodes under the user's campground-locations, the subscribed messaging
 * topics and the registered geofences. The last tests check that rows rebound by a search, or left
 * behind by a destroyed activity, stop following database changes.
 */
package com.galrodor.resortnavigator.locations;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.business.BusinessDetailActivity;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.value;
import static com.google.firebase.messaging.FirebaseMessaging.standInGetSubscribedTopics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectorTest {

    /**
     * These are the titles shown in rows, and row(String) finds positions by them, while database
     * paths use ids such as hart-ranch and pine-lake.
     */
    private static final String HART = "Hart Ranch Camping Resort", PINE = "Pine Lake Resort",
            BADLANDS = "Badlands Outpost", GRILL = "Sturgis Trail Grill";

    private String uid;
    private LocationSelector selector;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signInAnonymously();
        // Granted before any activity opens so the selector can register for location updates.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Builds a Location with only its provider and coordinates set.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private void open() {
        selector = Robolectric.buildActivity(LocationSelector.class).setup().get();
        // Lets the database-backed list load before any row is read.
        idle();
        list = selector.findViewById(R.id.recycler_view);
    }

    private List<String> titles() {
        // Laying out a 1080 by 4000 pixel area binds every row, since
        // findViewHolderForAdapterPosition returns null for unbound positions. This runs again on
        // each call, so rows reflect the latest data or filter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.list_title)).getText().toString());
        }
        return titles;
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(String title) {
        // Goes through titles(), so the position is the one shown now rather than one from an
        // earlier layout.
        return row(titles().indexOf(title));
    }

    private ImageView star(String title) {
        return row(title).findViewById(R.id.imageview_favorite);
    }

    /**
     * Builds the expected SRC_ATOP filter for a colour resource, for comparison with a star's
     * colour filter.
     */
    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(app(), color), PorterDuff.Mode.SRC_ATOP);
    }

    private String userPath(String rest) {
        // Each per-location entry of the signed-in user lives under this node.
        return "users/" + uid + "/campground-locations/" + rest;
    }

    @Test
    public void listsListedLocationsByDistanceAndResortsOnANetworkFix() {
        open();
        // From the default coordinates (Rapid City); the unlisted location is left out.
        assertEquals(Arrays.asList(HART, GRILL, PINE, BADLANDS), titles());

        // A network-provider fix is taken up, and the list re-sorts by distance from it, moving
        // Badlands Outpost to the front.
        shadowOf(selector.getSystemService(LocationManager.class)).simulateLocation(
                fix(LocationManager.NETWORK_PROVIDER, 43.73, -101.98));
        idle();
        assertEquals(Arrays.asList(BADLANDS, HART, PINE, GRILL), titles());
    }

    @Test
    public void searchFiltersByNameCityAndStateAsTheUserTypes() {
        open();
        SearchView search = selector.findViewById(R.id.search_filter);
        // Each setQuery re-filters at once without submitting, and custer keeps only Pine Lake
        // Resort.
        search.setQuery("custer", false);
        assertEquals(Arrays.asList(PINE), titles());
        // Upper case still finds the outpost, so matching ignores case.
        search.setQuery("OUTPOST", false);
        assertEquals(Arrays.asList(BADLANDS), titles());
        // sd keeps all four listed locations.
        search.setQuery("sd", false);
        assertEquals(4, titles().size());
    }

    @Test
    public void tappingARowCachesItsLookAndOpensItsMenuOrBusinessScreen() {
        open();
        // Tapping Hart Ranch stores its accent colour, primary colour, time zone and icon set in
        // the resort_navigator preferences before opening its menu.
        row(HART).performClick();
        SharedPreferences prefs = app().getSharedPreferences("resort_navigator", 0);
        assertEquals(Color.parseColor("#E8A33D"), prefs.getInt("colorAccent", 0));
        assertEquals(Color.parseColor("#2E5E3E"), prefs.getInt("colorPrimary", 0));
        assertEquals("America/Denver", prefs.getString("campgroundTimeZone", null));
        assertEquals("vintage", prefs.getString("iconSet", null));
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the latest tap.
        Intent started = shadowOf(selector).getNextStartedActivity();
        assertEquals(GridMenuActivity.class.getName(), started.getComponent().getClassName());
        // The location travels with the intent as a parcel under currentLocationParcel.
        assertEquals("hart-ranch", ((CampgroundLocation) started.getParcelableExtra("currentLocationParcel")).getID());

        // A business such as the grill opens BusinessDetailActivity instead of the grid menu.
        row(GRILL).performClick();
        started = shadowOf(selector).getNextStartedActivity();
        assertEquals(BusinessDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sturgis-grill", ((CampgroundLocation) started.getParcelableExtra("currentLocationParcel")).getID());

        // An inactive location says so and opens nothing.
        assertEquals(selector.getString(R.string.location_inactive),
                ((TextView) row(BADLANDS).findViewById(R.id.active)).getText().toString());
        row(BADLANDS).performClick();
        // A null result here means the tap on the inactive row started nothing.
        assertNull(shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void favoriteSubscribesAndFencesUnfavoriteUndoesIt() {
        // The stored flag sets the tint; a GPS fix inside Hart Ranch's fence makes a current guest.
        FirebaseDatabase.getInstance().getReference(app().getString(R.string.app_db))
                .child(userPath("pine-lake/favorite")).setValue(true);
        // Both the fix and the chosen location are set before open(), so they are in place when
        // the selector starts.
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(
                LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 44.0160, -103.2265));
        TestSupport.chooseLocation("hart-ranch");
        open();
        // Pine Lake was stored as a favorite before open, so its star already carries the accent
        // tint.
        assertEquals(tint(R.color.app_colorAccent), star(PINE).getColorFilter());

        // Favoriting writes favorite true and a subscribedTopics map, subscribes to messaging
        // topics and registers a fence.
        star(HART).performClick();
        idle();
        assertEquals(selector.getString(R.string.toast_add_favorite_resort), ShadowToast.getTextOfLatestToast());
        assertEquals(true, value(userPath("hart-ranch/favorite")));
        assertEquals(tint(R.color.app_colorAccent), star(HART).getColorFilter());
        // The expected map has five topics true and members and specials false.
        Map<String, Object> topics = new HashMap<>();
        for (String topic : "all news events giveaways currentGuest".split(" ")) {
            topics.put(topic, true);
        }
        topics.put("members", false);
        topics.put("specials", false);
        assertEquals(topics, value(userPath("hart-ranch/subscribedTopics")));
        // Each messaging topic is the location id followed by a topic whose value is true, so
        // members and specials are absent.
        assertEquals(new HashSet<>(Arrays.asList("hart-ranchall", "hart-ranchnews", "hart-ranchevents",
                "hart-ranchgiveaways", "hart-ranchcurrentGuest")), standInGetSubscribedTopics());
        // Nothing lands beside the locations, as it did when the fence had no location id.
        assertNull(value(userPath("subscribedTopics")));
        // The first fence in the first registered list carries the location id as its request id.
        assertEquals("hart-ranch", GeofencingClient.standInGetRegisteredGeofences().values().iterator().next().get(0).getRequestId());

        // Unfavoriting keeps favorite as false instead of deleting it. It also moves the topic map
        // to removed-subscribedTopics, unsubscribes, removes the fence and clears the stored
        // current location.
        star(HART).performClick();
        idle();
        assertEquals(selector.getString(R.string.toast_remove_favorite_resort), ShadowToast.getTextOfLatestToast());
        assertEquals(false, value(userPath("hart-ranch/favorite")));
        assertEquals(tint(R.color.greyed_out), star(HART).getColorFilter());
        assertNull(value(userPath("hart-ranch/subscribedTopics")));
        assertEquals(topics, value(userPath("hart-ranch/removed-subscribedTopics")));
        assertTrue(standInGetSubscribedTopics().isEmpty());
        assertTrue(GeofencingClient.standInGetRegisteredGeofences().isEmpty());
        assertNull(app().getSharedPreferences("resort_navigator", 0).getString("currentLocationJson", null));
    }

    @Test
    public void favoritingAgainRestoresTheChoicesKeptAtUnfavorite() {
        open();
        star(PINE).performClick();
        idle();
        // These writes change the stored choices, turning news off and subscribeCurrent on.
        FirebaseUtils.updateSubscription(selector, "pine-lake", "news", false);
        FirebaseUtils.updateSubscription(selector, "pine-lake", "subscribeCurrent", true);
        // Unfavorite, then favorite again.
        star(PINE).performClick();
        idle();
        star(PINE).performClick();
        idle();

        Map<?, ?> restored = (Map<?, ?>) value(userPath("pine-lake/subscribedTopics"));
        // The restored map keeps the choices made before unfavoriting rather than the defaults,
        // with all still true.
        assertEquals(Arrays.asList(true, false, true),
                Arrays.asList(restored.get("all"), restored.get("news"), restored.get("subscribeCurrent")));
        assertNull(value(userPath("pine-lake/removed-subscribedTopics")));
        // Topics follow the restored choices: pine-lakeall is subscribed and pine-lakenews is not.
        assertTrue(standInGetSubscribedTopics().contains("pine-lakeall"));
        assertTrue(!standInGetSubscribedTopics().contains("pine-lakenews"));
    }

    @Test
    public void rowsReboundByTheSearchFollowOnlyTheirOwnLocation() {
        open();
        SearchView search = selector.findViewById(R.id.search_filter);
        // The inactive outpost now shows in a row an active location had.
        search.setQuery("outpost", false);
        // The star on the inactive location writes nothing, and the user's whole
        // campground-locations node stays empty.
        star(BADLANDS).performClick();
        idle();
        assertNull(value(userPath("")));

        // Filtering back to Pine Lake Resort rebinds the row once more.
        search.setQuery("custer", false);
        assertEquals(Arrays.asList(PINE), titles());
        // Marks every other location a favorite while only Pine Lake is shown.
        for (String other : Arrays.asList("hart-ranch", "sturgis-grill", "badlands-outpost")) {
            FirebaseDatabase.getInstance().getReference(app().getString(R.string.app_db))
                    .child(userPath(other + "/favorite")).setValue(true);
        }
        idle();
        // Pine's star stays grey, so the row reacted to no other location's change.
        assertEquals(tint(R.color.greyed_out), star(PINE).getColorFilter());
    }

    @Test
    public void unfavoritingOneLocationKeepsTheOthersFence() {
        open();
        // There is no idle between the two favorites, and both go through before the unfavorite.
        star(HART).performClick();
        star(PINE).performClick();
        idle();
        star(PINE).performClick();
        idle();
        // Only the first registered list is read, and after Pine Lake is dropped it holds Hart
        // Ranch alone.
        List<Geofence> fences = GeofencingClient.standInGetRegisteredGeofences().values().iterator().next();
        assertEquals(1, fences.size());
        assertEquals("hart-ranch", fences.get(0).getRequestId());
    }

    @Test
    public void leavingTheScreenDropsItsLocationRequestAndRowListeners() {
        ActivityController<LocationSelector> controller = Robolectric.buildActivity(LocationSelector.class).setup();
        selector = controller.get();
        idle();
        list = selector.findViewById(R.id.recycler_view);
        // Kept past destroy to see whether its row still reacts.
        ImageView hartStar = star(HART);
        ShadowLocationManager locations = shadowOf(app().getSystemService(LocationManager.class));
        // While resumed, the selector holds one location update listener.
        assertEquals(1, locations.getLocationUpdateListeners().size());

        // Driving the lifecycle through to destroy removes that listener.
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        FirebaseDatabase.getInstance().getReference(app().getString(R.string.app_db))
                .child(userPath("hart-ranch/favorite")).setValue(true);
        // After idling, the star kept from before still shows the grey tint, so the row's database
        // listener is gone too.
        idle();
        assertEquals(tint(R.color.greyed_out), hartStar.getColorFilter());
    }
}
