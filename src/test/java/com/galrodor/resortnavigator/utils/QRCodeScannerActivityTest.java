/*
 * Drives QRCodeScannerActivity under Robolectric. The scanner is started from the staff menu, from
 * caller intents or from TestSupport.menuIntent, and is fed decoded QR text through handleResult.
 * Each test then checks the written database paths, reward entries, beeps, toasts and
 * camera-preview state. setUp resets TestSupport, picks the test location and signs in a staff
 * user, so scans are filed under that location. The helpers work in sequence: scanner grants the
 * camera and drains background loopers so the preview opens. scan stops the preview as a real
 * decode does and passes the text on. answer fills the rewards dialog for scan types that ask for
 * a number. After a scan, the preview shows again once idleFor(1000) has run.
 */
package com.galrodor.resortnavigator.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.TestSupport;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static com.galrodor.resortnavigator.TestSupport.idle;
import static com.galrodor.resortnavigator.TestSupport.idleFor;
import static com.galrodor.resortnavigator.TestSupport.texts;
import static com.galrodor.resortnavigator.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerActivityTest {

    /**
     * Guest uid named by the QR payload; the written paths under users/ and scanned-items use it
     * as a key.
     */
    private static final String GUEST = "uid-guest-example-com";
    /**
     * JSON payload of a guest code: a single qrCodeUser field holding GUEST.
     */
    private static final String GUEST_QR = "{\"qrCodeUser\":\"" + GUEST + "\"}";

    /**
     * Location chosen in setUp and put on every caller intent as currentLocationParcel; its data
     * is stored under hart-ranch.
     */
    private CampgroundLocation location;

    @Before
    public void setUp() {
        TestSupport.reset();
        location = TestSupport.chooseLocation(TestSupport.LOCATION);
        FirebaseAuth.standInSignInWithEmail("staff@example.com");
    }

    /**
     * Lays the view out at a fixed 1080 by 4000 pixel size, tall enough for the rows to exist
     * before row searches them.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The first child of the list whose text holds the label. */
    private static View row(ViewGroup list, String label) {
        // Lists create their child rows on layout, so layout runs before the search; a missing
        // label fails with all the texts that were found.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not in " + texts(list));
    }

    /** Starts the scanner with the camera allowed and waits for the camera thread to open it. */
    private static QRCodeScannerActivity scanner(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only live background loopers are drained, because the camera opens on a worker
            // thread; a looper whose thread has ended is skipped.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        idle();
        return scanner;
    }

    /** The camera preview, which is showing while its surface holder calls it back. */
    private static boolean previewShowing(QRCodeScannerActivity scanner) {
        // The scanner view is the content root's first child, and its own first child is the
        // preview SurfaceView.
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView preview = (SurfaceView) view.getChildAt(0);
        // The preview counts as showing while it is registered as a callback on its fake surface
        // holder; a stopped preview is not.
        return shadowOf(preview).getFakeSurfaceHolder().getCallbacks().contains(preview);
    }

    /** What the camera does with a code in view: stops the preview and hands on the text. */
    private static void scan(QRCodeScannerActivity scanner, String text) {
        ((ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).stopCameraPreview();
        // A Result in QR format with no raw bytes and no result points, carrying only the decoded
        // text.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
    }

    /**
     * Intent as built by callers outside the menu: the scan type, the id to file scans under, and
     * the location.
     */
    private Intent callerIntent(String qrCodeType, String qrCodeID) {
        return new Intent(RuntimeEnvironment.getApplication(), QRCodeScannerActivity.class)
                .putExtra("qrCodeType", qrCodeType)
                .putExtra("qrCodeID", qrCodeID)
                .putExtra("currentLocationParcel", location);
    }

    @Test
    public void eventScanFromTheStaffMenuRecordsTheGuestOnceBeepsAndResumes() {
        // Reaches the scanner the way staff do: open the main menu's drawer, pick Staff View,
        // start the intent that click launched, then tap the Event Scan tile's icon.
        GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GridMenuActivity.class)
                        .putExtra("currentLocationParcel", location)).setup().get();
        idle();
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        row((ListView) menu.findViewById(R.id.left_drawer), "Staff View").performClick();
        Intent staffIntent = shadowOf(menu).getNextStartedActivity();
        GridMenuActivity staffMenu = Robolectric.buildActivity(GridMenuActivity.class, staffIntent).setup().get();
        idle();
        row((RecyclerView) staffMenu.findViewById(R.id.gridview), "Event Scan")
                .findViewById(R.id.menu_icon).performClick();
        QRCodeScannerActivity scanner = scanner(shadowOf(staffMenu).getNextStartedActivity());
        assertTrue(previewShowing(scanner));

        // The first scan stops the preview, and a second of idle brings it back. A second scan of
        // the same guest must add nothing, so one record, one reward and one tone remain.
        scan(scanner, GUEST_QR);
        assertFalse(previewShowing(scanner));
        idleFor(1000);
        assertTrue(previewShowing(scanner));
        scan(scanner, GUEST_QR);
        idleFor(1000);
        assertTrue(previewShowing(scanner));

        // A menu-started scan has no qrCodeID, so the record sits under a single key of its own,
        // which the guest's scanned-items entry and the reward's key field repeat.
        Map<?, ?> scans = (Map<?, ?>) value("scanned-items/hart-ranch/event-scan");
        assertEquals(1, scans.size());
        String key = (String) scans.keySet().iterator().next();
        assertEquals(true, ((Map<?, ?>) scans.get(key)).get(GUEST));
        assertEquals(true, value("users/" + GUEST + "/hart-ranch/scanned-items/" + key));
        Map<?, ?> rewards = (Map<?, ?>) value("users/" + GUEST + "/hart-ranch/rewards");
        assertEquals(1, rewards.size());
        Map<?, ?> reward = (Map<?, ?>) rewards.values().iterator().next();
        // An event scan records a reward of zero points.
        assertEquals(0L, reward.get("points"));
        assertEquals("event-scan", reward.get("type"));
        assertEquals(key, reward.get("key"));
        // Nothing is written under the signed-in staff user's own location data.
        assertNull(value("users/uid-staff-example-com/hart-ranch"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void eventDetailAndMessageRowScansFileUnderTheirQrCodeID() {
        // The intents EventDetailActivity's scanner item and MessagesAdapter's scanner icon send.
        scan(scanner(callerIntent("event-scan", "1893456000000")), GUEST_QR);
        scan(scanner(callerIntent("message-scan", "msg01")), GUEST_QR);

        assertEquals(true, value("scanned-items/hart-ranch/event-scan/1893456000000/" + GUEST));
        assertEquals(true, value("scanned-items/hart-ranch/message-scan/msg01/" + GUEST));
        Map<?, ?> items = (Map<?, ?>) value("users/" + GUEST + "/hart-ranch/scanned-items");
        assertEquals(2, items.size());
        assertTrue(items.containsKey("1893456000000") && items.containsKey("msg01"));
    }

    /** Types the answer into the rewards dialog and presses OK; gives the dialog. */
    private static DialogFragment answer(QRCodeScannerActivity scanner, String question, String number) {
        // The dialog is found by its fragment tag and must be showing the expected question before
        // the number is typed and OK is pressed.
        DialogFragment dialog = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("Rewards Dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(question, ((TextView) dialog.getView().findViewById(R.id.question)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.number_input)).setText(number);
        dialog.getView().findViewById(R.id.ok).performClick();
        idle();
        return dialog;
    }

    /**
     * The guest's single reward entry; fails if there are none or several.
     */
    private static Map<?, ?> onlyReward() {
        Map<?, ?> rewards = (Map<?, ?>) value("users/" + GUEST + "/hart-ranch/rewards");
        assertEquals(1, rewards.size());
        return (Map<?, ?>) rewards.values().iterator().next();
    }

    @Test
    public void storeScanAsksTheSpendAndRecordsItTimesTheMultiplier() {
        QRCodeScannerActivity scanner = scanner(TestSupport.menuIntent(QRCodeScannerActivity.class,
                location, "store-scan", "Store Scan"));
        scan(scanner, GUEST_QR);
        // A spend of 12.5 is stored as 25 points, so the store multiplier here is 2: 12.5 times 2
        // is 25.
        DialogFragment dialog = answer(scanner, "How much was spent at the camp store?", "12.5");

        // After a valid answer the dialog is dismissed, so getDialog returns null.
        assertNull(dialog.getDialog());
        Map<?, ?> reward = onlyReward();
        assertEquals(25L, reward.get("points"));
        assertEquals("store-scan", reward.get("type"));
        // The store scan record is filed under the same key the reward carries.
        assertEquals(true, value("scanned-items/hart-ranch/store-scan/" + reward.get("key") + "/" + GUEST));
        idleFor(1000);
        assertTrue(previewShowing(scanner));
    }

    @Test
    public void reservationScanCountsTheNightsAndWaitsForANumber() {
        QRCodeScannerActivity scanner = scanner(TestSupport.menuIntent(QRCodeScannerActivity.class,
                location, "reservation-scan", "Reservation Scan"));
        scan(scanner, GUEST_QR);
        // An empty answer keeps the dialog open and writes nothing; the later answer of 3 nights
        // then gives 3 points, one per night.
        DialogFragment dialog = answer(scanner, "How many nights did the guest book for?", "");
        assertTrue(dialog.getDialog().isShowing());
        assertNull(value("scanned-items"));

        answer(scanner, "How many nights did the guest book for?", "3");
        assertEquals(3L, onlyReward().get("points"));
    }

    @Test
    public void codesWithoutAGuestAndRedemptionsRecordNothing() {
        QRCodeScannerActivity scanner = scanner(callerIntent("event-scan", "1893456000000"));
        // A code holding only a qrCodeID and text that is not JSON both count as no guest: a toast
        // says so, and the preview resumes afterwards.
        scan(scanner, "{\"qrCodeID\":\"1893456000000\"}");
        scan(scanner, "not json");
        assertEquals(scanner.getString(R.string.qr_code_not_a_guest), ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        assertTrue(previewShowing(scanner));
        // A reward-redemption scan of a real guest writes no scan record and no user data, and
        // across all these scans no tone is played.
        scan(scanner(TestSupport.menuIntent(QRCodeScannerActivity.class, location,
                "reward-redemption", "Redeem Rewards")), GUEST_QR);

        assertNull(value("scanned-items"));
        assertNull(value("users/" + GUEST));
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void deniedCameraSaysSoAndGoesBack() {
        // Here the camera is not granted, so setup asks for it, and the first requested permission
        // must be CAMERA.
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class,
                TestSupport.menuIntent(QRCodeScannerActivity.class, location, "event-scan", "Event Scan"))
                .setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Answering the request with a denial shows the permission toast, formatted with the app
        // name, and finishes the activity.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(scanner.getString(R.string.camera_permission_denied, "Resort Navigator"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }
}
