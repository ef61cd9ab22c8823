/*
 * Handles clicks on two settings entries in a header fragment. Mode 0 opens the translation
 * activity, and any other mode shows the help fragment in the settings container. Both paths
 * return false.
 */
package app.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import ccc71.bw.R;

import lib3c.ui.settings.activities.lib3c_translate;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final lib3c_header_fragment fragment;
    public final int mode;

    public SettingsClickListener(lib3c_header_fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0:
                fragment.startActivity(new Intent(fragment.getActivity(), lib3c_translate.class));
                return false;
            default:
                lib3c_ui_settings settingsActivity = (lib3c_ui_settings) fragment.getActivity();
                Bundle args = new Bundle();
                // Help is opened with an inapp flag set to true in its arguments.
                args.putBoolean("inapp", true);
                Fragment newFragment = new lib3c_help_fragment();
                newFragment.setArguments(args);
                // With no activity attached, nothing is shown.
                if (settingsActivity != null) {
                    // An existing help fragment found by tag is reused in place of the new one, so
                    // the new arguments are dropped. The tag given on replace is the class's
                    // simple name, lib3c_help_fragment, which lets this lookup find it later.
                    Fragment existingFragment = settingsActivity.getSupportFragmentManager().findFragmentByTag("lib3c_help_fragment");
                    if (existingFragment != null) {
                        newFragment = existingFragment;
                    }
                    // When the header fragment sits inside settings_header, help replaces the
                    // container without a back-stack entry. Otherwise the transaction is added to
                    // the back stack so Back returns to the previous screen.
                    if (fragment.getView() != null && ((View) fragment.getView().getParent()).getId() == R.id.settings_header) {
                        settingsActivity.getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, newFragment, newFragment.getClass().getSimpleName()).commit();
                    } else {
                        settingsActivity.getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, newFragment, newFragment.getClass().getSimpleName()).addToBackStack(null).setReorderingAllowed(true).commit();
                    }
                }
                return false;
        }
    }
}
