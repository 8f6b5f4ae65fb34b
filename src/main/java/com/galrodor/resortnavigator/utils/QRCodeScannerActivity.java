/*
 * Staff scanner that reads guest QR codes and records each scan in the database, along with reward
 * points. Intent extras pick the scan type, with menuId winning over qrCodeType, and the location,
 * while the rewards multipliers load once, asynchronously, from the location's rewards-config.
 * handleResult parses the code and then either records it at once (event and message scans, once
 * per guest for this activity instance) or asks RewardsDialog for a number, which comes back
 * through onNumberInput. The camera preview has to be resumed after each result before another
 * code can be read, and paths that record or drop a scan do this after 1000 ms.
 */
package com.galrodor.resortnavigator.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.RewardItem;
import com.galrodor.resortnavigator.staff.RewardsDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.Result;

import java.util.HashSet;
import java.util.Set;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Matched again in onRequestPermissionsResult to recognise the answer to this activity's
     * camera request.
     */
    private static final int REQUEST_CAMERA = 1105;

    private ZXingScannerView mScannerView;
    private Activity mContext;
    private static final String TAG = "QRCodeScannerActivity";
    /**
     * Guests already recorded for event and message scans; it lives only in memory, so reopening
     * the scanner lets the same guest be recorded again.
     */
    private Set<String> scannedUsers = new HashSet<>();

    /**
     * Picks the branch in handleResult and is also the child key under scanned-items/<locationID>
     * and the type stored in each RewardItem.
     */
    private String qrCodeType;
    private String locationID;
    private float mNumberInput;

    /**
     * These stay 0 until rewards-config arrives, or for good if its key is missing.
     */
    private int dollarsSpentMultiplier = 0;
    private int eventAttendedMultiplier = 0;
    private int costEventAttendedMultiplier = 0;

    /**
     * Resumes the preview after a scan that records nothing, posted with the same 1000 ms delay.
     */
    private final Runnable mResumePreview = new Runnable() {
        @Override
        public void run() {
            mScannerView.resumeCameraPreview(QRCodeScannerActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Kept for the toasts shown from scan and permission callbacks.
        mContext = this;
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // When both extras are present, menuId takes precedence.
            if (extras.containsKey("menuId")) {
                qrCodeType = extras.getString("menuId");
            } else if (extras.containsKey("qrCodeType")) {
                qrCodeType = extras.getString("qrCodeType");
            }
            // The location parcel supplies the ID used in every database path written for a scan.
            locationID = ((CampgroundLocation)extras.getParcelable("currentLocationParcel")).getID();
        }

        setContentView(mScannerView);                // Set the scanner view as the content view
        // Before API 23 the camera permission is granted at install, so only newer versions ask at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        // Read in multiplier values
        FirebaseUtils.getDatabaseLocationRef(QRCodeScannerActivity.this).child("rewards-config")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DataSnapshot pointsSnapshot = dataSnapshot.child("rewards-points");
                        if (pointsSnapshot != null) {
                            // Each multiplier is read only when its key exists; a missing key
                            // leaves that multiplier at 0.
                            if (pointsSnapshot.hasChild("rewards-dollars-spent-multiplier")) {
                                dollarsSpentMultiplier = pointsSnapshot.child("rewards-dollars-spent-multiplier").getValue(Integer.class);
                            }
                            if (pointsSnapshot.hasChild("rewards-event-multiplier")) {
                                eventAttendedMultiplier = pointsSnapshot.child("rewards-event-multiplier").getValue(Integer.class);
                            }
                            if (pointsSnapshot.hasChild("rewards-cost-event-multiplier")) {
                                costEventAttendedMultiplier = pointsSnapshot.child("rewards-cost-event-multiplier").getValue(Integer.class);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // Register ourselves as a handler for scan results.
        mScannerView.startCamera();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground; onResume sets the
        // handler and starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // Expects JSON such as {"qrCodeUser":"u1"}. Text that is not JSON, or lacks the key,
        // throws JSONException: the scan is dropped with a toast and scanning resumes.
        String qrCodeUserJSON = rawResult.getText();
        String currentUserKey = "";

        // Handle the logic for various field types.
        try {
            JSONObject json = new JSONObject(qrCodeUserJSON);
            currentUserKey = json.get("qrCodeUser").toString();
            switch (qrCodeType) {
                // Nothing is recorded here: the scan waits for the dialog's answer, and the
                // preview resumes only after onNumberInput records it.
                case "reservation-scan":
                    String question = "How many nights did the guest book for?";
                    promptForUserInput(question, currentUserKey);
                    break;
                case "event-scan":
                    // Confirm if this has already been scanned. If yes, only resume the
                    // preview. If no, add in and update.
                    if (!scannedUsers.contains(currentUserKey)) {
                        // When the intent has no qrCodeID, updateScannedItem pushes a fresh key,
                        // so each such scan gets its own item.
                        updateScannedItem(currentUserKey, getIntent().getStringExtra("qrCodeID"), 0);
                        // The guest is added after the write, so a repeat scan only resumes the
                        // preview, with no tone and no database write.
                        scannedUsers.add(currentUserKey);
                    } else {
                        new Handler().postDelayed(mResumePreview, 1000);
                    }
                    break;
                case "store-scan":
                    question = "How much was spent at the camp store?";
                    promptForUserInput(question, currentUserKey);
                    break;
                case "message-scan":
                    // Confirm if this has already been scanned. If yes, only resume the
                    // preview. If no, add in and update.
                    if (!scannedUsers.contains(currentUserKey)) {
                        updateScannedItem(currentUserKey, getIntent().getStringExtra("qrCodeID"), 0);
                        scannedUsers.add(currentUserKey);
                    } else {
                        new Handler().postDelayed(mResumePreview, 1000);
                    }
                    break;
                // Redemption and unknown types record nothing and post no resume, so the preview
                // stays paused after this result.
                case "reward-redemption":
                    break;
                default:
                    break;
            }
        }
        catch (JSONException err) {
            err.printStackTrace();
            Toast.makeText(mContext, R.string.qr_code_not_a_guest, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(mResumePreview, 1000);
        }
    }

    /**
     * Writes the scan in three places: scanned-items/<locationID>/<type>/<key>/<guest> set to
     * true, users/<guest>/<locationID>/scanned-items/<key> set to true, and a new RewardItem
     * pushed under that user's rewards. For example, an event-scan with qrCodeID e7 by guest u1 at
     * location L writes scanned-items/L/event-scan/e7/u1, users/u1/L/scanned-items/e7 and a
     * RewardItem of 0 points, type event-scan and key e7. It then beeps and resumes scanning after
     * 1000 ms.
     */
    private void updateScannedItem(String currentUserKey, String qrCodeID, int rewardsPoints) {
        // The tone below lasts 100 ms.
        final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        // The tone plays asynchronously, so the generator is released in the delayed runnable
        // instead of here, where releasing would cut the beep short.
        toneGen.startTone(ToneGenerator.TONE_CDMA_PIP,100);
        DatabaseReference dbRef = FirebaseUtils.getDatabaseRef(QRCodeScannerActivity.this).child("scanned-items").child(locationID);
        String key = qrCodeID;
        if(key == null){
            // push().getKey() only makes a unique key on the device; the key exists in the
            // database only through the writes below.
            key = dbRef.child(qrCodeType).push().getKey();
        }

        dbRef.child(qrCodeType).child(key).child(currentUserKey).setValue(true);
        // Path is users/<guest uid>/<locationID>, directly under the scanned guest, not under
        // campground-locations.
        DatabaseReference userRef = FirebaseUtils.getDatabaseRef(QRCodeScannerActivity.this)
                .child("users").child(currentUserKey).child(locationID);
        userRef.child("scanned-items").child(key).setValue(true);

        // Event and message scans pass 0 points.
        RewardItem rewardItem = new RewardItem(rewardsPoints, qrCodeType, key);
        // push adds a new entry every time, so repeated scans of the same item build up separate
        // reward records.
        userRef.child("rewards").push().setValue(rewardItem);

        // Resume scanning after a short delay.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tone is long over: its native resources are freed.
                toneGen.release();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScannerView.resumeCameraPreview(QRCodeScannerActivity.this);
                    }
                });
            }
        }, 1000);
    }

    /**
     * The answer is handled by RewardsDialog, which hands it back through onNumberInput.
     */
    public void promptForUserInput(String question, String currentUserKey) {
        // The guest key goes along with the question so that the same key can come back with the
        // answer.
        Bundle bundle = new Bundle();
        bundle.putString("question", question);
        bundle.putString("qrCodeUser", currentUserKey);

        FragmentManager fm = getSupportFragmentManager();
        RewardsDialog rewardsDialog = new RewardsDialog();
        rewardsDialog.setArguments(bundle);
        rewardsDialog.show(fm, "Rewards Dialog");
    }

    /**
     * Records the guest's scan with points from the number RewardsDialog asked for: dollars spent
     * times the dollars-spent multiplier for store-scan, the nights themselves for
     * reservation-scan.
     */
    public void onNumberInput(String currentUserKey, float numberInput) {
        mNumberInput = numberInput;
        // Example: a store-scan of 23.40 dollars with a multiplier of 2 gives 46.8, rounded to 47
        // points, and a reservation-scan of 3 nights gives 3 points.
        int multiplier = 1;
        if (qrCodeType.equals("store-scan")) {
            multiplier = dollarsSpentMultiplier;
        }
        updateScannedItem(currentUserKey, getIntent().getStringExtra("qrCodeID"), Math.round(mNumberInput * multiplier));
    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array means the request was interrupted; nothing is done and the
                // scanner stays open.
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (!cameraAccepted) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // This is true after an ordinary denial and false once the user has
                            // chosen not to be asked again, which selects the other message.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                                Toast.makeText(mContext, R.string.camera_permission_rationale, Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(mContext, getString(R.string.camera_permission_denied, getString(R.string.app_name)), Toast.LENGTH_LONG).show();
                            }
                        }
                        // The scanner cannot work without the camera, so it closes after a denial.
                        onBackPressed();
                    }
                }
                break;
        }
    }

}
