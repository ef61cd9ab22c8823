/*
 * Registers as a settings listener only between onResume and onPause. For any changed key found on
 * this page, it updates the app-wide settings copy and then calls lib3c_ui_settings.reloadTheme.
 */
package lib3c.ui.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.support.AppState;

import ccc71.bw.R;

import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Theme settings page (theme, icons, font size, colour, tabs, units, language); any change
 * reloads the theme of every screen.
 */
public class lib3c_theme_fragment extends lib3c_preference_fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.at_hcs_theme, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same SharedPreferences this preference screen writes to, so edits on this page
        // trigger the callback.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // only the keys of this page
        if (getActivity() != null && findPreference(key) != null) {
            // the app's copy of the settings may not have the new value yet
            AppState.getPrefs().onSharedPreferenceChanged(prefs, key);
            // This runs after the app copy has been updated, so the reload reads the new value. A
            // change made while this page is paused is not seen here.
            lib3c_ui_settings.reloadTheme(getActivity());
        }
    }
}
