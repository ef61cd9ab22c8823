package app.support;

import android.app.Activity;

import androidx.preference.Preference;

import lib3c.ui.settings.lib3c_shortcut_service;

/**
 * Mode 0: the battery level switch of the shortcut notification changed; the shortcut service
 * rebuilds its notification. Mode 4: the answer to the linked app data notice, which needs no
 * action.
 */
public final class LinkedCallback implements Preference.OnPreferenceChangeListener, Callback {
    public final Activity activity;
    public final int mode;

    public LinkedCallback(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (mode == 0) {
            // the service starts after the new value is stored
            lib3c_shortcut_service.update(activity);
        }
        return true;
    }

    @Override
    public final void onResult(boolean yes) {
    }
}
