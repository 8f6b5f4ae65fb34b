/*
 * Exercises the geofence subscription service and the token-refresh service under Robolectric
 * against the TestSupport backend. Each test starts from TestSupport.reset and an anonymous
 * sign-in, and that uid fixes the user paths read back. Fence registration is checked before and
 * after fine location is granted. Transitions arrive as intents through send, which runs one start
 * of the service, then drains the worker loopers and the main one. The token test compares the
 * stored fcmToken with what FirebaseInstanceId reports.
 */
package com.galrodor.resortnavigator.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galrodor.resortnavigator.TestSupport;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.galrodor.resortnavigator.TestSupport.app;
import static com.galrodor.resortnavigator.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * Uid from the anonymous sign-in in setUp; currentGuest and the token test build their
     * database paths from it, so it must be set before any test body runs.
     */
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signInAnonymously();
    }

    /**
     * Reads the stored guest flag for one location under the signed-in user; null means nothing
     * was written, which the first test checks before permission is granted.
     */
    private Object currentGuest(String locationId) {
        return TestSupport.value("users/" + uid + "/campground-locations/" + locationId + "/subscribedTopics/currentGuest");
    }

    /** Sends the intent to the service as the system does, and waits for its worker thread. */
    private static void send(Intent intent) {
        // Creates the service and delivers the intent once, with flags 0 and start id 1, as a
        // single start from the system would.
        Robolectric.buildService(SubscriptionGeofence.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped in this loop and left to idle(), which runs after every
            // background looper has been drained.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        idle();
    }

    @Test
    public void fenceIsRegisteredWithTheGuestFlagOfTheLastGpsFixAndOnlyWithPermission() {
        // A plain set-up Activity is enough as the caller; this first attempt runs without
        // location permission and must register no fence and write no flag.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SubscriptionGeofence("currentGuest").buildSubscriptionGeofence("pine-lake", activity);
        idle();
        assertTrue(GeofencingClient.standInGetRegisteredGeofences().isEmpty());
        assertNull(currentGuest("pine-lake"));

        // With fine location granted and a last GPS fix outside the fence, the second build
        // registers a fence, stores false for the guest flag and subscribes to no topic.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // About 1.6 km from Pine Lake, whose fence has a 600 m radius.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.7666);
        fix.setLongitude(-103.5788);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        new SubscriptionGeofence("currentGuest").buildSubscriptionGeofence("pine-lake", activity);
        idle();
        // The first geofence of the first registered request must carry the location id as its
        // request id.
        assertEquals("pine-lake", GeofencingClient.standInGetRegisteredGeofences().values().iterator().next().get(0).getRequestId());
        assertEquals(false, currentGuest("pine-lake"));
        // Topic names join the location id and the flag name with no separator.
        assertFalse(FirebaseMessaging.standInGetSubscribedTopics().contains("pine-lakecurrentGuest"));
    }

    @Test
    public void transitionsSetTheGuestFlagAndTopic() {
        Intent intent = new Intent(app(), SubscriptionGeofence.class);
        // An enter transition for hart-ranch sets the flag to true and subscribes to the
        // hart-ranchcurrentGuest topic.
        send(GeofencingEvent.standInFillTransitionIntent(intent, Geofence.GEOFENCE_TRANSITION_ENTER, "hart-ranch"));
        assertEquals(true, currentGuest("hart-ranch"));
        assertTrue(FirebaseMessaging.standInGetSubscribedTopics().contains("hart-ranchcurrentGuest"));

        // An error event, built on a new Intent rather than the transition one, must leave the
        // stored flag untouched.
        send(GeofencingEvent.standInFillErrorIntent(new Intent(app(), SubscriptionGeofence.class), 1000));
        assertEquals(true, currentGuest("hart-ranch"));

        // Reusing the first intent, an exit transition sets the flag back to false and drops the
        // topic subscription.
        send(GeofencingEvent.standInFillTransitionIntent(intent, Geofence.GEOFENCE_TRANSITION_EXIT, "hart-ranch"));
        assertEquals(false, currentGuest("hart-ranch"));
        assertFalse(FirebaseMessaging.standInGetSubscribedTopics().contains("hart-ranchcurrentGuest"));
    }

    @Test
    public void refreshedTokenIsStoredOnTheUser() {
        // onTokenRefresh is called directly on a created service; idle lets the write finish
        // before the stored fcmToken is compared with the current token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestSupport.value("users/" + uid + "/fcmToken"));
    }
}
