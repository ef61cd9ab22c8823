/*
 * Backs the notification settings screen, keeping the battery-notification shortcut checkbox
 * enabled only while a notification shortcut is configured, where AppState.getNotificationShortcut
 * returning -1 means none. onCreatePreferences sets that state once and attaches a LinkedCallback
 * for changes; refreshPreferences repeats only the enabled check and attaches nothing.
 */
package ccc71.bw.fragments;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.support.AppState;
import app.support.LinkedCallback;

import ccc71.bw.R;

import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public class notification_prefs extends lib3c_base_notification_fragment {
    public static final int initialValue = 0;

    @Override
    public final void refreshPreferences() {
        lib3c_ui_settings ui = (lib3c_ui_settings) getActivity();
        PreferenceScreen grp = getPreferenceScreen();
        CheckBoxPreference chk = grp.findPreference(getString(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT));
        // Skipped when the activity is detached or the key is absent from the screen.
        if (chk != null && ui != null) {
            int shortcut = AppState.getNotificationShortcut(ui);
            chk.setEnabled(shortcut != -1);
        }
    }

    @Override
    public final String getHelpUrl() {
        return "https://support.example/wp/?page_id=348";
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        lib3c_ui_settings ui = (lib3c_ui_settings) getActivity();
        if (ui != null) {
            // disable notification shortcut setting if no shortcut set
            PreferenceScreen grp = getPreferenceScreen();
            Preference chk = grp.findPreference(getString(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT));
            if (chk != null) {
                int shortcut = AppState.getNotificationShortcut(ui);
                chk.setEnabled(shortcut != -1);

                // The listener is attached only here, once per created screen, with index 0 passed
                // alongside the activity.
                chk.setOnPreferenceChangeListener(new LinkedCallback(ui, 0));
            }
        }
    }
}
