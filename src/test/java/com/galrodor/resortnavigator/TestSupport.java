package com.galrodor.resortnavigator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.google.android.gms.location.GeofencingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: each starts from the seed with nobody signed in, and reaches the screens
 * the way the app does (a location chosen in the selector, a menu item's intent).
 */
public final class TestSupport {

    public static final String LOCATION = "hart-ranch";

    private TestSupport() {
    }

    /** The stand-ins back to the seed, nobody signed in, no topics and no fences. */
    public static void reset() {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.standInReset();
        FirebaseMessaging.standInReset();
        GeofencingClient.standInReset();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run, with everything that falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in anonymously, as SplashActivity does on a first start. */
    public static String signInAnonymously() {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /** The value at a path under the app's database root ("" for the root itself). */
    public static Object value(String path) {
        final Object[] result = new Object[1];
        FirebaseDatabase.getInstance().getReference(app().getString(R.string.app_db)).child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        result[0] = dataSnapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        return result[0];
    }

    /**
     * The seeded location read from the database and cached in the preferences, as a tap on its
     * row in the location selector leaves it.
     */
    public static CampgroundLocation chooseLocation(String id) {
        final CampgroundLocation[] result = new CampgroundLocation[1];
        FirebaseDatabase.getInstance().getReference(app().getString(R.string.app_db))
                .child("campground-locations").child(id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        result[0] = dataSnapshot.getValue(CampgroundLocation.class);
                        result[0].setID(dataSnapshot.getKey());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        CampgroundLocation location = result[0];
        app().getSharedPreferences("resort_navigator", Context.MODE_PRIVATE).edit()
                .putString("campgroundTimeZone", location.getTimeZone())
                .putInt("colorAccent", android.graphics.Color.parseColor(location.getColorAccent()))
                .putInt("colorBackground", android.graphics.Color.parseColor(location.getColorBackground()))
                .putInt("colorPrimary", android.graphics.Color.parseColor(location.getColorPrimary()))
                .putString("iconSet", location.getIconSet())
                .putString("currentLocationJson", new Gson().toJson(location))
                .putString("currentLocationID", location.getID())
                .commit();
        com.galrodor.resortnavigator.utils.FirebaseUtils.updateLocationRef(app());
        return location;
    }

    /** The intent a main menu tile sends (GridMenuAdapter): the location, menuId and menuName. */
    public static Intent menuIntent(Class<? extends Activity> screen, CampgroundLocation location,
                                    String menuId, String menuName) {
        Intent intent = new Intent(app(), screen);
        intent.putExtra("currentLocationParcel", location);
        intent.putExtra("menuId", menuId);
        intent.putExtra("menuName", menuName);
        return intent;
    }

    /** Measures and lays out the view at 1080 x 4000 px, so lists and pagers create their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The screen a main menu tile of the seeded location starts, shown, with its data laid out. */
    public static <T extends Activity> T openFromMenu(Class<T> screen, String menuId, String menuName) {
        return controllerFromMenu(screen, menuId, menuName).get();
    }

    /** As openFromMenu, with the controller that takes the screen through its later states. */
    public static <T extends Activity> ActivityController<T> controllerFromMenu(Class<T> screen, String menuId,
                                                                              String menuName) {
        ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(screen,
                menuIntent(screen, chooseLocation(LOCATION), menuId, menuName)).setup();
        idle();
        layout(controller.get().getWindow().getDecorView());
        idle();
        return controller;
    }

    /** The laid out view of the page at position of the pager R.id.container (FragmentPagerAdapter's tag). */
    public static View page(android.support.v4.app.FragmentActivity activity, int position) {
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
        layout(page);
        return page;
    }

    /** Installs an app on the device that handles the action for the data scheme (say a dialer). */
    public static void installApp(String action, String scheme) throws Exception {
        ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The screen started with the intent, shown, with what is due on the main looper run. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the view and returns the intent of the activity that the click started, if any. */
    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the toolbar's Up arrow and returns the intent of the activity that started, if any. */
    public static Intent up(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
