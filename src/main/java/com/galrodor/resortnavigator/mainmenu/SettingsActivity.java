package com.galrodor.resortnavigator.mainmenu;

import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The app's settings. The drawer opens it straight at the notification settings.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class NotificationPreferenceFragment extends PreferenceFragment {
    }
}
