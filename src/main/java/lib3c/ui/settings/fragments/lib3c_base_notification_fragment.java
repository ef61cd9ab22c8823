/*
 * Listens for settings changes only while resumed and reacts to the notification shortcut key
 * alone. On that key it first passes the change to the app-wide settings copy, then reads the
 * stored int. If the value is not -1, it restarts the shortcut service and calls
 * refreshPreferences. refreshPreferences is empty here and is left for subclasses to fill.
 */
package lib3c.ui.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.support.AppState;
import app.support.UiTask;

import ccc71.bw.R;

import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Notification settings page. A new notification shortcut updates the shortcut service; none
 * (-1) clears the shortcut through UiTask. refreshPreferences then brings the page in step.
 */
public class lib3c_base_notification_fragment extends lib3c_preference_fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.at_hcs_notifications, rootKey);
    }

    /**
     * Brings the page in step with the stored settings.
     */
    public void refreshPreferences() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause. Without that unregister, the preferences would
        // keep calling this fragment after it leaves the screen.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        lib3c_ui_settings ui = (lib3c_ui_settings) getActivity();
        // A detached fragment has no activity, and this page ignores every other key, so both
        // cases return before anything is changed. The cast expects the host to be
        // lib3c_ui_settings.
        if (ui == null || !getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT).equals(key)) {
            return;
        }
        // the app's copy of the settings may not have the new value yet
        AppState.getPrefs().onSharedPreferenceChanged(prefs, key);
        // The default of -1 makes a removed key behave like an explicit "none".
        if (prefs.getInt(key, -1) == -1) {
            new UiTask(this, ui).execute();
        } else {
            lib3c_shortcut_service.update(ui);
            refreshPreferences();
        }
    }
}
