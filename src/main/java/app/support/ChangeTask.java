/*
 * Applies an action to the fragment's selected alert rule in the background, then refreshes the
 * fragment on completion.
 */
package app.support;

import android.content.Context;

/**
 * Changes the selected alert rule of a WatchListFragment in the watch table: mode 0 deletes it,
 * 1 enables it and 2 disables it (bit 0 of flags). The rules are then sent to the watches again
 * and the list reloaded.
 */
public final class ChangeTask extends HueTask {
    public final WatchListFragment fragment;
    public final int mode;

    public ChangeTask(WatchListFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void doInBackground(Object[] params) {
        // The context arrives as the first task parameter; without it, or with no rule selected,
        // nothing changes.
        Context context = params.length != 0 ? (Context) params[0] : null;
        Watch watch = fragment.selectedWatch;
        if (context == null || watch == null) {
            return;
        }
        BatteryStore store = new BatteryStore(context, 5);
        if (mode == 0) {
            store.deleteWatch(watch);
        } else {
            if (mode == 1) {
                // Bit 0 is the enabled flag: flags 6 becomes 7 when enabled, and 7 becomes 6 when
                // disabled; the other bits stay.
                watch.flags |= 1;
            } else {
                watch.flags &= ~1;
            }
            store.updateWatch(watch);
        }
        store.close2();
    }

    @Override
    public final void onPostExecute(Object result) {
        // Runs even when nothing was changed in the background.
        WatchListFragment.refreshWatches(fragment);
        // Skips the reload when a load is already running.
        if (!fragment.isLoading()) {
            fragment.loadWatches();
        }
    }
}
