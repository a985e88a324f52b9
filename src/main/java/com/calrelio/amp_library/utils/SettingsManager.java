/*
 * An eager singleton that reads flags from the application's default SharedPreferences.
 */
package com.calrelio.amp_library.utils;

import android.preference.PreferenceManager;

import com.calrelio.amp_library.MusicApplication;

/**
 * The app's settings, in the default preferences.
 */
public class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public boolean canTintNavBar() {
        // Returns false until the nav-bar preference has been saved.
        return PreferenceManager.getDefaultSharedPreferences(MusicApplication.instance).getBoolean("pref_nav_bar", false);
    }
}
