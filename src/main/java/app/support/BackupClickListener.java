/*
 * Handles a click on a history button of the general settings by starting a system document
 * picker, or the migration screen, from the owning fragment. The picker's answer comes back to
 * that fragment under the request code given here.
 */
package app.support;

import android.content.Intent;
import android.util.Log;

import androidx.preference.Preference;

import ccc71.bw.activities.battery_migrate;
import ccc71.bw.fragments.general_prefs;

/**
 * History buttons of the general settings: 0 asks where to export the history (request 1355), 1
 * which file to import (request 1354), any other mode opens the migration dialog. The results
 * arrive in general_prefs.onActivityResult.
 */
public final class BackupClickListener implements Preference.OnPreferenceClickListener {
    public final general_prefs fragment;
    /**
     * Chooses the action in onPreferenceClick; only 0 and 1 open a picker.
     */
    public final int mode;

    public BackupClickListener(general_prefs fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0: {
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The export is created as a plain text file, with the name below offered as the
                // default.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TITLE, "battery_history.txt");
                // startActivityForResult throws when no installed app handles the intent or the
                // fragment is not attached; the error is only logged and the click still counts as
                // handled.
                try {
                    fragment.startActivityForResult(intent, 1355);
                } catch (Exception e) {
                    Log.e("3c.ui", "Failed to request history file access", e);
                }
                return true;
            }
            case 1: {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any text subtype can be picked for import, not only text/plain.
                intent.setType("text/*");
                try {
                    fragment.startActivityForResult(intent, 1354);
                } catch (Exception e) {
                    Log.e("3c.ui", "Failed to request history file access", e);
                }
                return true;
            }
            default:
                // Not wrapped in try, so a failure to start the migration screen propagates to the
                // caller.
                fragment.startActivity(new Intent(fragment.getActivity(), battery_migrate.class));
                return true;
        }
    }
}
