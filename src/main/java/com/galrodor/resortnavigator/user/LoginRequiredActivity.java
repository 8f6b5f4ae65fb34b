package com.galrodor.resortnavigator.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/*
 * Base activity for screens that need a signed-in, non-anonymous user.
 * If no such user is present, the sign-in flow is started; if the user
 * is still not signed in afterwards, the activity goes back. */

public class LoginRequiredActivity extends AppCompatActivity {

    private static final int RC_LOGIN = 1500;
    private FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        user = FirebaseAuth.getInstance().getCurrentUser();

        // The check runs before super.onCreate. The sign-in flow starts on top of this activity,
        // which is still created beneath it.
        if (user == null || user.isAnonymous()) {
            startActivityForResult(
                    new Intent(this, AuthUIActivity.class),
                    RC_LOGIN);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("DEBUG: onActivityResult");
        if (requestCode == RC_LOGIN) {
            user = FirebaseAuth.getInstance().getCurrentUser();

            // If there is still no signed-in, non-anonymous user after the flow, whether it was
            // cancelled or failed, the screen is left.
            if (user == null || user.isAnonymous()) {
                onBackPressed();
            }
        }
    }
}
