/*
 * Moves one watch by offset positions in the watch list, then renumbers each watch's priority to
 * its new list index and writes every changed priority to the watch table, all in the background.
 * The fragment's watches are refreshed when this work ends. Afterwards the list is reloaded, but
 * only if some priority changed and no load is running.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.ListView;

import ccc71.bw.R;

import java.util.ArrayList;

public final class WatchPriorityTask extends HueTask {

    public final WatchListFragment host;

    public final Context context;

    public final Watch watch;

    public final int offset;

    /**
     * Set when any watch's priority differed from its new index; read in onPostExecute.
     */
    public boolean changed = false;

    public WatchPriorityTask(WatchListFragment host, Watch watch, int offset) {
        this.host = host;
        this.watch = watch;
        this.offset = offset;
        // Captured at construction; if the fragment has no context, the database work is skipped.
        context = host.getContext();
    }

    @Override
    public final void doInBackground(Object[] params) {
        final WatchListFragment host = this.host;
        ListView listView = host.rootView.findViewById(R.id.lv_watches);
        if (listView != null) {
            DeviceWatcherAdapter adapter = (DeviceWatcherAdapter) listView.getAdapter();
            if (adapter != null) {
                final Context ctx = context;
                if (ctx != null) {
                    RefCountedDatabase instance = new BatteryStore(ctx, 5);
                    // A copy: the list shown stays as it is until onPostExecute reloads it.
                    ArrayList<Watch> conditions = new ArrayList<>(adapter.conditions);
                    Watch watch = this.watch;
                    // After removal, index + offset must lie between 0 and the list size, or add
                    // throws. Example: for [A, B, C], moving C with offset -1 gives index 2;
                    // removal gives [A, B], and adding at 1 gives [A, C, B].
                    int index = conditions.indexOf(watch);
                    conditions.remove(watch);
                    conditions.add(index + offset, watch);
                    int count = conditions.size();
                    for (int i = 0; i < count; i++) {
                        Watch item = conditions.get(i);
                        // Continuing the example, A keeps 0, C goes from 2 to 1 and B from 1 to 2,
                        // so two rows are written. The copy holds the same Watch objects as the
                        // adapter, so their priority fields change at once.
                        if (item != null && item.priority != i) {
                            item.priority = i;
                            long id = item.id;
                            // A watch with id -1 gets its new priority in memory only, yet still
                            // counts as a change.
                            if (id != -1) {
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put("priority", i);
                                    instance.getDatabase().update("watch", values, "id = " + id, null);
                                } catch (Exception e) {
                                    Log.w("3c.watcher", "Failed to update watch " + id + " priority " + i, e);
                                }
                            }
                            changed = true;
                        }
                    }
                    instance.close2();
                }
            }
        }

        // Runs even when the list, adapter or context was missing and no reordering took place.
        WatchListFragment.refreshWatches(host);
    }

    @Override
    public final void onPostExecute(Object result) {
        if (changed) {
            final WatchListFragment host = this.host;
            if (!host.isLoading()) {
                host.loadWatches();
            }
        }
    }
}
