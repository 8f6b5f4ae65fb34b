package com.galrodor.resortnavigator.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Runs when the instance ID token is created or rotated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Keeps the token where AuthUIActivity.updateUser writes it, users/<uid>/fcmToken. With nobody
     * signed in there is no user record yet; updateUser stores the token at the next sign-in.
     */
    private void sendRegistrationToServer(String refreshedToken) {
        DatabaseReference userRef = FirebaseUtils.getUserRef(this);
        if (userRef != null) {
            userRef.child("fcmToken").setValue(refreshedToken);
        }
    }
}
