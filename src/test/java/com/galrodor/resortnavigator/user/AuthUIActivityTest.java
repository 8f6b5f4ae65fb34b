/*
 * Tests sign-in and its effects through the grid menu's drawer, AuthUIActivity,
 * LoginRequiredActivity and the splash screen. A sign-in is driven by hand: AuthUIActivity starts
 * the sign-in activity for a result, the test fills and submits that form, then hands its result
 * code and intent back with receiveResult. The checks cover the stored user record and
 * authorization flags, the message for each cancel or error code, and logout returning to an
 * anonymous user. They also cover the staff menu, shown only for a staff account, and the user
 * record the splash writes.
 */
package com.galrodor.resortnavigator.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.StubSignInActivity;
import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.SplashActivity;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static com.galrodor.resortnavigator.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthUIActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.chooseLocation(TestSupport.LOCATION);
    }

    /**
     * A fixed 1080 by 4000 pixel frame lets the list views create their rows before their children
     * are searched.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static GridMenuActivity menu(Intent intent) {
        GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class, intent).setup().get();
        idle();
        return menu;
    }

    /** Taps the drawer row with this label and returns what it started; null when there is none. */
    private static Intent tapDrawer(Activity activity, String label) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        layout(drawer);
        // Only rows with a textview_menu_item are compared; the first row whose label equals the
        // text is clicked.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.textview_menu_item);
            if (text != null && label.equals(text.getText().toString())) {
                drawer.getChildAt(i).performClick();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void drawerLoginSignsInAndLoadsTheAuthorizationFlags() {
        TestSupport.signInAnonymously();
        Intent toAuth = tapDrawer(menu(new Intent(app(), GridMenuActivity.class)), "Login");
        AuthUIActivity auth = Robolectric.buildActivity(AuthUIActivity.class, toAuth).setup().get();
        IntentForResult toSignIn = shadowOf(auth).getNextStartedActivityForResult();
        StubSignInActivity signIn = Robolectric.buildActivity(StubSignInActivity.class, toSignIn.intent).setup().get();
        ((EditText) signIn.findViewById(StubSignInActivity.EMAIL_FIELD_ID)).setText("staff@example.com");
        signIn.findViewById(StubSignInActivity.SIGN_IN_BUTTON_ID).performClick();
        // Robolectric does not pass results between separately built activities, so the sign-in
        // activity's result code and intent are delivered to auth here.
        shadowOf(auth).receiveResult(toSignIn.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();

        assertTrue(auth.isFinishing());
        Map<?, ?> user = (Map<?, ?>) value("users/uid-staff-example-com");
        assertNotNull(user.get("lastLogin"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("fcmToken"));
        SharedPreferences prefs = app().getSharedPreferences("resort_navigator", 0);
        // Each flag is read with the default opposite to the expected value, so a pass means it
        // was stored: canScan, isEditor and canNotify stored true, isAdmin stored false.
        assertEquals(Arrays.asList(true, true, true, false), Arrays.asList(prefs.getBoolean("canScan", false),
                prefs.getBoolean("isEditor", false), prefs.getBoolean("canNotify", false), prefs.getBoolean("isAdmin", true)));
    }

    @Test
    public void cancelledOrFailedSignInSaysWhy() {
        TestSupport.signInAnonymously();
        // Built without an intent, the activity still starts sign-in for a result.
        AuthUIActivity auth = Robolectric.buildActivity(AuthUIActivity.class).setup().get();
        IntentForResult toSignIn = shadowOf(auth).getNextStartedActivityForResult();
        StubSignInActivity signIn = Robolectric.buildActivity(StubSignInActivity.class, toSignIn.intent).setup().get();
        // Backing out of sign-in gives the result whose message must be sign_in_cancelled.
        signIn.onBackPressed();
        shadowOf(auth).receiveResult(toSignIn.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
        assertTrue(texts(auth.getWindow().getDecorView()).contains(auth.getString(R.string.sign_in_cancelled)));

        // Each pair holds an error code for the returned error intent and the string resource
        // expected on screen for it.
        int[][] codeAndMessage = {{1, R.string.no_internet_connection}, {0, R.string.unknown_error},
                {7, R.string.unknown_sign_in_response}};
        for (int[] pair : codeAndMessage) {
            shadowOf(auth).receiveResult(toSignIn.intent, Activity.RESULT_CANCELED, IdpResponse.standInErrorIntent(pair[0]));
            idle();
            assertTrue(texts(auth.getWindow().getDecorView()).contains(auth.getString(pair[1])));
        }
    }

    @Test
    public void drawerLogoutSignsOutAndBackInAnonymously() {
        FirebaseAuth.standInSignInWithEmail("staff@example.com");
        GridMenuActivity menu = menu(new Intent(app(), GridMenuActivity.class));
        Intent toAuth = tapDrawer(menu, "Logout");
        assertEquals(menu.getString(R.string.toast_after_logout), ShadowToast.getTextOfLatestToast());

        // Only create() is run: the activity is already finishing at that point, and after idle()
        // the current user is an anonymous one again.
        AuthUIActivity auth = Robolectric.buildActivity(AuthUIActivity.class, toAuth).create().get();
        assertTrue(auth.isFinishing());
        idle();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void staffAccountGetsTheStaffMenuInTheDrawer() {
        TestSupport.signInAnonymously();
        // An anonymous user has no Staff View row, so tapDrawer returns null.
        assertNull(tapDrawer(menu(new Intent(app(), GridMenuActivity.class)), "Staff View"));

        FirebaseAuth.standInSignInWithEmail("staff@example.com");
        Intent toStaff = tapDrawer(menu(new Intent(app(), GridMenuActivity.class)), "Staff View");
        // The staff row reopens the grid menu with the staff-menu context, whose tiles include the
        // staff actions and leave out guest ones such as Events.
        assertEquals("staff-menu", toStaff.getStringExtra("gridDbContext"));
        RecyclerView grid = menu(toStaff).findViewById(R.id.gridview);
        layout(grid);
        assertTrue(texts(grid).containsAll(Arrays.asList("Send Message", "Redeem Rewards")));
        assertFalse(texts(grid).contains("Events"));
    }

    @Test
    public void loginRequiredScreenSendsAnonymousUsersToSignInAndBacksOutWithout() {
        TestSupport.signInAnonymously();
        LoginRequiredActivity screen = Robolectric.buildActivity(LoginRequiredActivity.class).setup().get();
        IntentForResult toAuth = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AuthUIActivity.class.getName(), toAuth.intent.getComponent().getClassName());
        // A cancelled result from auth, with no intent, finishes the screen.
        shadowOf(screen).receiveResult(toAuth.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(LoginRequiredActivity.class).setup().get();
        toAuth = shadowOf(screen).getNextStartedActivityForResult();
        FirebaseAuth.standInSignInWithEmail("guest@example.com");
        // Signed in with an email and given RESULT_OK, the screen stays open.
        shadowOf(screen).receiveResult(toAuth.intent, Activity.RESULT_OK, null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void splashRecordsAReturningUserUnderItsOwnUid() {
        String uid = TestSupport.signInAnonymously();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        Map<?, ?> users = (Map<?, ?>) value("users");
        // Exactly one user key, the uid from the anonymous sign-in, with a lastLogin under it.
        assertEquals(Collections.singleton(uid), users.keySet());
        assertNotNull(((Map<?, ?>) users.get(uid)).get("lastLogin"));
    }
}
