/*
 * Loads a header screen whose resource id comes from ActivityHelper's handler at run time. It
 * attaches SettingsClickListener to the translate and help headers with indexes 0 and 1. Each
 * lookup is null-checked, so a header resource without one of those keys simply gets no listener
 * for it.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;

import androidx.preference.Preference;

import app.support.ActivityHelper;
import app.support.SettingsClickListener;

/**
 * The header list of the settings screen, from the app's header screen. Headers naming a
 * fragment open it through lib3c_ui_settings.onPreferenceStartFragment; the translate and help
 * headers go through SettingsClickListener.
 */
public class lib3c_header_fragment extends lib3c_preference_fragment {
    /**
     * Order of the header last opened.
     */
    public static int selection = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen resource is not fixed here: whatever id getHeaderId returns decides which
        // headers exist, and so which of the two lookups below find a preference.
        setPreferencesFromResource(ActivityHelper.getHandler().getHeaderId(), rootKey);
        Preference translate = findPreference("header_translate");
        if (translate != null) {
            translate.setOnPreferenceClickListener(new SettingsClickListener(this, 0));
        }
        Preference help = findPreference("header_help");
        if (help != null) {
            help.setOnPreferenceClickListener(new SettingsClickListener(this, 1));
        }
    }
}
