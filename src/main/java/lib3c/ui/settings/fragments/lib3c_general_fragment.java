/*
 * Loads the general settings screen. When both the host activity and the reset preference exist,
 * it gives that preference a PreferenceClickListener with this fragment, the settings activity and
 * index 0.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;

import androidx.preference.Preference;

import app.support.PreferenceClickListener;

import ccc71.bw.R;

import lib3c.ui.settings.lib3c_ui_settings;

/**
 * General settings page: the app's general screen, with the settings reset behind a
 * confirmation.
 */
public class lib3c_general_fragment extends lib3c_preference_fragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.at_hcs_general, rootKey);
        lib3c_ui_settings ui = (lib3c_ui_settings) getActivity();
        Preference reset = findPreference(getString(R.string.PREFSKEY_RESET_SETTINGS));
        // getActivity() is null while the fragment is not attached, and the reset key may be
        // absent from the resource. In either case the preference gets no listener.
        if (ui != null && reset != null) {
            reset.setOnPreferenceClickListener(new PreferenceClickListener(this, ui, 0));
        }
    }
}
