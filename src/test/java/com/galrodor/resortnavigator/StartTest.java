/*
 * Checks the start of the app end to end under Robolectric: the splash signs the user in and picks
 * the next screen, the location selector lists locations, and the grid menu shows a location's
 * items, drawer and taps. runSplash drives the splash the way a device would, answering its
 * permission request between a pause and a resume, and returns the intent of the screen it starts.
 * Each test then builds that screen from the intent and checks what it shows. Several expected
 * counts are read from the test database through TestSupport rather than written in.
 */
package com.galrodor.resortnavigator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrodor.resortnavigator.locations.LocationSelector;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.idleFor;
import static com.galrodor.resortnavigator.TestSupport.layout;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test so each one starts from the state TestSupport sets up; tests that
     * need a signed-in user or a chosen location arrange it themselves.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Runs the splash until it starts the next screen, answering the permission dialog, which
     * pauses the splash until it is answered, as on a device.
     */
    private static Intent runSplash() {
        return runSplash(false);
    }

    /**
     * With tapImage true, the splash image is clicked before the main looper runs, the path a user
     * takes by tapping it.
     */
    private static Intent runSplash(boolean tapImage) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The splash's image is the first direct child of the content view; the drawable check
        // shows it was set before anything else runs.
        ImageView image = (ImageView) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
        if (tapImage) {
            image.performClick();
        }
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Drops whatever was started so far, such as the permission dialog's request, so the call
        // after the delay returns the screen the splash moves to.
        shadowOf(splash).getNextStartedActivity();
        if (request != null) {
            // On a device the dialog pauses the splash, so the grant and its result arrive while
            // the splash is paused, and the resume comes after, in the order its lifecycle code
            // sees in real use.
            controller.pause();
            shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            controller.resume();
        }
        // Runs the clock 3000 ms so any delayed start of the next screen has time to fire.
        idleFor(3000);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartSignsInAnonymouslyAndListsTheListedLocations() {
        // Tapping the image on a first start leads to the selector; the anonymous sign-in also
        // writes a lastLogin child under users/<uid>.
        Intent next = runSplash(true);

        assertEquals(LocationSelector.class.getName(), next.getComponent().getClassName());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        Map<?, ?> user = (Map<?, ?>) TestSupport.value("users/" + FirebaseAuth.getInstance().getUid());
        assertNotNull(user.get("lastLogin"));

        LocationSelector selector = Robolectric.buildActivity(LocationSelector.class, next).setup().get();
        idle();
        // The selector's first started activity is a view intent for a web page, checked only by
        // its prefix.
        Intent link = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://www.example.com/"));
        RecyclerView list = selector.findViewById(R.id.recycler_view);
        // Lays the list out so its view holders exist before their text is collected.
        layout(list);
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(Arrays.asList("Hart Ranch Camping Resort", "Pine Lake Resort",
                "Badlands Outpost")));
        assertTrue(!shown.contains("Unlisted Test Camp"));
    }

    @Test
    public void savedFavoriteOpensItsMainMenuWithTheDrawer() {
        // The saved location goes into shared preferences as Gson JSON under currentLocationJson,
        // marked favorite, which is what sends the splash straight to that location's menu.
        CampgroundLocation saved = TestSupport.chooseLocation(TestSupport.LOCATION);
        saved.setFavorite(true);
        TestSupport.app().getSharedPreferences("resort_navigator", 0).edit()
                .putString("currentLocationJson", new com.google.gson.Gson().toJson(saved)).commit();
        TestSupport.signInAnonymously();

        Intent next = runSplash();
        assertEquals(GridMenuActivity.class.getName(), next.getComponent().getClassName());
        CampgroundLocation passed = next.getParcelableExtra("currentLocationParcel");
        assertEquals("hart-ranch", passed.getID());

        GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class, next).setup().get();
        idle();
        RecyclerView grid = menu.findViewById(R.id.gridview);
        layout(grid);
        Map<?, ?> items = (Map<?, ?>) TestSupport.value("location-data/hart-ranch/main-menu");
        // One grid tile per child of main-menu in the database, so the expected count follows the
        // data.
        assertEquals(items.size(), grid.getAdapter().getItemCount());
        assertTrue(texts(grid).contains("Events"));

        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation, so after this idle its rows can be laid out at
        // once.
        idle();
        ListView drawer = menu.findViewById(R.id.left_drawer);
        layout(drawer);
        List<String> drawerText = texts(drawer);
        assertTrue(drawerText.containsAll(Arrays.asList("Hart Ranch Camping Resort",
                "23756 Arena Drive\nRapid City, SD 57702", "605-399-2582",
                "Find another resort", "Login", "Notifications")));
        TextView phone = drawer.findViewById(R.id.header_phone);
        // The phone number carries exactly one underline span, and the social media bar holds
        // three children for this location's links.
        assertEquals(1, ((Spanned) phone.getText()).getSpans(0, phone.length(), UnderlineSpan.class).length);
        assertEquals(3, ((android.view.ViewGroup) drawer.findViewById(R.id.social_media_bar)).getChildCount());

        // A row chosen through the list itself (say with the keyboard) names itself: Login, after
        // the header and Find another resort.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        assertEquals("Login", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedFavoriteGoneFromTheServerOpensTheSelector() {
        CampgroundLocation saved = TestSupport.chooseLocation(TestSupport.LOCATION);
        saved.setFavorite(true);
        // Same favorite, but with an ID the server doesn't list, so the splash falls back to the
        // selector.
        saved.setID("closed-camp");
        TestSupport.app().getSharedPreferences("resort_navigator", 0).edit()
                .putString("currentLocationJson", new com.google.gson.Gson().toJson(saved)).commit();
        TestSupport.signInAnonymously();

        assertEquals(LocationSelector.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void menuTapStartsTheItemsActivityWithItsExtras() {
        CampgroundLocation location = TestSupport.chooseLocation(TestSupport.LOCATION);
        TestSupport.signInAnonymously();
        GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class,
                new Intent(TestSupport.app(), GridMenuActivity.class)
                        .putExtra("currentLocationParcel", location)).setup().get();
        idle();
        RecyclerView grid = menu.findViewById(R.id.gridview);
        layout(grid);
        // Tile 0 is the Events item; the click goes on its icon view, and the started intent
        // carries menuId, menuName and the location parcel.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_icon).performClick();

        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.galrodor.resortnavigator.events.EventsActivity", started.getComponent().getClassName());
        assertEquals("events", started.getStringExtra("menuId"));
        assertEquals("Events", started.getStringExtra("menuName"));
        assertEquals("hart-ranch",
                ((CampgroundLocation) started.getParcelableExtra("currentLocationParcel")).getID());
    }

    @Test
    public void aClosedMenuNoLongerFollowsTheDatabase() {
        CampgroundLocation location = TestSupport.chooseLocation(TestSupport.LOCATION);
        TestSupport.signInAnonymously();
        ActivityController<GridMenuActivity> controller = Robolectric.buildActivity(GridMenuActivity.class,
                new Intent(TestSupport.app(), GridMenuActivity.class)
                        .putExtra("currentLocationParcel", location)).setup();
        idle();
        RecyclerView.Adapter<?> grid = ((RecyclerView) controller.get().findViewById(R.id.gridview)).getAdapter();
        Map<?, ?> items = (Map<?, ?>) TestSupport.value("location-data/hart-ranch/main-menu");
        assertEquals(items.size(), grid.getItemCount());
        // Destroys the menu first, then changes a main-menu child. The adapter, kept from before,
        // must end with zero items after the write, so the destroyed screen has neither kept its
        // list nor reloaded it.
        controller.pause().stop().destroy();
        com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference("resortnavigator/location-data/hart-ranch/main-menu/m16/name").setValue("Shuttle");
        idle();
        assertEquals(0, grid.getItemCount());
    }
}
