/*
 * Acts on one preference or dialog answer according to its mode. In mode 0 the shortcut service is
 * refreshed and the new state is sent to every connected watch. The preference change is always
 * accepted.
 */
package app.support;

import android.app.Activity;
import android.content.Context;

import androidx.preference.Preference;

import ccc71.bw.bw_application;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import lib3c.ui.settings.lib3c_shortcut_service;

/**
 * Mode 0: the battery level switch of the shortcut notification changed; the shortcut service
 * rebuilds its notification and the watches get the new state (the shortcut, or -1 when off), as
 * WatchHistoryFragment.requestState sends it. Mode 4: the answer to the linked app data notice,
 * which needs no action.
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
            // When the switch is turned off, -1 is sent in place of the shortcut.
            final int shortcut = Boolean.TRUE.equals(newValue) ? AppState.getNotificationShortcut(activity) : -1;
            // The application context is taken now, so the sending code holds no reference to the
            // activity.
            final Context context = activity.getApplicationContext();
            new BaseTask() {
                @Override
                public void run() {
                    for (Object node : bw_application.getConnectedWatches(context)) {
                        // The payload is the number as text, e.g. "3" or "-1", sent on the
                        // "/ccc-bw-state" path to each connected node.
                        Wearable.getMessageClient(context).sendMessage(((Node) node).getId(), "/ccc-bw-state", ("" + shortcut).getBytes());
                    }
                }
            };
        }
        // Returning true lets the preference store the new value in every mode.
        return true;
    }

    @Override
    public final void onResult(boolean yes) {
    }
}
