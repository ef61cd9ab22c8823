/*
 * Backs the general settings screen: it attaches BackupClickListener instances to the export,
 * import and migrate preferences and handles the results returned to this fragment. A returned URI
 * is recorded in ContextChecks, then request code 1354 runs a BatteryHistoryLoader and 1355 a
 * SettingsActionTask, both given the hosting lib3c_ui_settings activity.
 */
package ccc71.bw.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.support.BackupClickListener;
import app.support.BatteryHistoryLoader;
import app.support.SettingsActionTask;
import app.support.ContextChecks;

import ccc71.bw.R;

import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public class general_prefs extends lib3c_general_fragment {
    public static final int initialValue = 0;

    @Override
    public final String getHelpUrl() {
        return "https://support.example/wp/?page_id=925";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without a URI skip all handling here; otherwise the URI is
        // recorded before the request code is checked, so even unknown codes store it.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            lib3c_ui_settings ui =  ((lib3c_ui_settings)getActivity());
            ContextChecks.setSelectedUri(data.getData().toString());
            if (ui != null && requestCode == 1354) {
                new BatteryHistoryLoader(ui, data, ui).execute();
            } else
            if (ui != null && requestCode == 1355) {
                new SettingsActionTask(this, ui, data, ui).start();
            }
        }

        // The superclass receives every result, including failed and unhandled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);

        // browse buttons
        lib3c_ui_settings ui = (lib3c_ui_settings) getActivity();
        // With no attached activity the listeners are simply not set.
        if (ui != null) {
            PreferenceGroup grp = getPreferenceScreen();
            Preference pref;

            // Export
            pref = grp.findPreference(getResources().getString(R.string.PREFSKEY_EXPORT_BATTERY));
            if (pref != null) {
                // Each listener gets this fragment and an action index, 0, 1 or 2 in the order
                // export, import, migrate; a key missing from the screen is skipped.
                pref.setOnPreferenceClickListener(new BackupClickListener(this, 0));
            }

            // Import
            pref = grp.findPreference(getResources().getString(R.string.PREFSKEY_IMPORT_BATTERY));
            if (pref != null) {
                pref.setOnPreferenceClickListener(new BackupClickListener(this, 1));
            }

            // Migrate
            pref = grp.findPreference(getResources().getString(R.string.PREFSKEY_MIGRATE_BATTERY));
            if (pref != null) {
                pref.setOnPreferenceClickListener(new BackupClickListener(this, 2));
            }
        }
    }
}
