package com.galrodor.resortnavigator;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for the toolbar's Up: Robolectric hands Activity.navigateUpTo to a system that it
 * doesn't play, so nothing happens. As on a device, the screen finishes and its parent comes up
 * with the up intent, which is reported here as a started activity. Robolectric keeps no task, so
 * the test brings up the parent: a new one, or, for a singleTop parent, the one below the screen.
 */
@Implements(Activity.class)
public class ShadowNavigateUpActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        activity.startActivity(upIntent);
        activity.finish();
        return true;
    }
}
