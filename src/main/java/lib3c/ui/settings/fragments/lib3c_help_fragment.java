/*
 * Loads the help screen and attaches HelpPreferenceClickListener to help_versions and help_report.
 * Each listener gets that key's position in the keys array as its index.
 */
package lib3c.ui.settings.fragments;

import android.os.Bundle;

import androidx.preference.Preference;

import app.support.HelpPreferenceClickListener;

import ccc71.bw.R;

/**
 * Help page: version information and the support report. The "inapp" argument is set when the
 * page is opened from the settings headers.
 */
public class lib3c_help_fragment extends lib3c_preference_fragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.at_hcs_help, rootKey);
        String[] keys = {"help_versions", "help_report"};
        // The index follows the array order, so versions gets 0 and report gets 1. Reordering the
        // array changes which action each row triggers.
        for (int i = 0; i < keys.length; i++) {
            Preference pref = findPreference(keys[i]);
            if (pref != null) {
                pref.setOnPreferenceClickListener(new HelpPreferenceClickListener(this, i));
            }
        }
    }
}
