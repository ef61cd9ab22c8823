/*
 * Settings screen whose help menu item opens the help page of the preference fragment shown in
 * settings_container. It falls back to a general settings page when that fragment gives no URL or
 * is the header list. Other menu items go to the parent.
 */
package ccc71.bw.activities;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.support.ActivityHelper;

import ccc71.bw.R;

import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_preference_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public class settings extends lib3c_ui_settings {
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            String helpUrl = null;
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_container);
            if (fragment instanceof lib3c_preference_fragment) {
                // Header fragments are also preference fragments, so they are excluded explicitly
                // and always fall back to the general page.
                if (!(fragment instanceof lib3c_header_fragment))
                    helpUrl = ((lib3c_preference_fragment) fragment).getHelpUrl();
            }
            if (helpUrl == null) {
                helpUrl = "https://3c71.com/wp/?page_id=346";
            }
            ActivityHelper.openUrl(this, helpUrl);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
