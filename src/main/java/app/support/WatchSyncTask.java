/*
 * Loads the saved watch list in the background and shows it in the host fragment. It then queries
 * each connected wearable for last-trigger times and shows the list again with those times.
 * doInBackground publishes progress once, so the list and sync status appear before the slower
 * watch round-trip. The watch replies reach this task through the shared
 * WatchListFragment.lastMessage field.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ccc71.bw.R;
import ccc71.bw.bw_application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public final class WatchSyncTask extends HueTask {
    public final WatchListFragment host;
    public ArrayList watches;
    /**
     * Holds one time per value in the watch reply. It stays null when no reply arrives, and each
     * later node's reply replaces the one before.
     */
    public Date[] watchTimes;
    public Date lastSyncDate;
    public boolean syncSuccess;

    public WatchSyncTask(WatchListFragment host) {
        super();
        this.host = host;
    }

    @Override
    public final void onProgressUpdate(Object[] p) {
        populateList();
        TextView syncTextView = (TextView) host.rootView.findViewById(R.id.last_sync);
        // A stored time of 0 is shown as not available.
        if (lastSyncDate.getTime() == 0)
            syncTextView.setText(R.string.text_n_a);
        else
            syncTextView.setText(DateFormats.formatDate(null, lastSyncDate));

        Button button = (Button) host.rootView.findViewById(R.id.resync);
        // The resync button is shown only when the last sync did not succeed.
        button.setVisibility(syncSuccess ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new ActionClickListener(this, 1));
    }

    public final void populateList() {
        ListView listView = (ListView) host.rootView.findViewById(R.id.lv_watches);
        Bundle bundle = null;
        // Records the scroll position before the adapter is replaced, so the user's place survives
        // the refresh.
        if (listView != null) {
            Parcelable parcelable = listView.onSaveInstanceState();
            bundle = new Bundle();
            bundle.putParcelable("state", parcelable);
            bundle.putInt("index", listView.getFirstVisiblePosition());
            View childAt = listView.getChildAt(0);
            // Offset of the first visible row from the list's top padding; 0 when the list has no
            // rows.
            bundle.putInt("top", childAt != null ? childAt.getTop() - listView.getPaddingTop() : 0);
        }

        DeviceWatcherAdapter adapter = new DeviceWatcherAdapter();
        adapter.fragment = new WeakReference<>(host);
        adapter.conditions = watches;
        adapter.lastTriggerTimes = watchTimes;
        listView.setAdapter(adapter);

        if (bundle != null) {
            Parcelable state = bundle.getParcelable("state");
            listView.onRestoreInstanceState(state);
            int index = bundle.getInt("index");
            int top = bundle.getInt("top");
            // Scrolls only when the list wasn't at the very top; index 0 with top 0 needs no
            // scroll.
            if (index > 0 || top > 0)
                listView.setSelectionFromTop(index, top);
        }
    }

    @Override
    public final void onPostExecute(Object s) {
        // Once the host is finishing, its views are left alone. This second refresh is what shows
        // the watchTimes collected after the progress update.
        if (!host.isFinishing())
            populateList();
    }

    @Override
    public final void doInBackground(Object[] p) {
        Context ctx = host.getHostContext();
        if (ctx != null) {
            BatteryStore store = new BatteryStore(ctx, 5);
            watches = store.getWatches();
            host.watchCount = watches.size();
            store.close2();
            syncSuccess = AppState.getPrefs().getBoolean("sync_success", false);
            lastSyncDate = new Date(AppState.longPref("last_sync"));
            // Runs onProgressUpdate, which fills the list before any watch has been contacted.
            publishProgress(new Void[0]);

            // send a message to all watches
            Context context = host.getHostContext();
            try {
                Set<Node> nodes = bw_application.getConnectedWatches(context);
                for (Node node : nodes) {
                    // Clears the shared reply slot before each send, so an earlier node's reply
                    // isn't taken for this node's.
                    WatchListFragment.lastMessage = null;
                    Task send = Wearable.getMessageClient(context).sendMessage(node.getId(), "/ccc-bw-triggers", new byte[0]);
                    try {
                        // Blocks this background thread until the send completes. A failed send
                        // throws into the inner catch, and the loop goes on to the next node.
                        Integer result = (Integer) Tasks.await(send);
                        // have up to 2 seconds for reply
                        int w = 20;
                        // Polls every 100 ms for at most 20 rounds, about 2 seconds. After a
                        // timeout w has been decremented to -1, which is the value logged below.
                        while (w-- > 0 && WatchListFragment.lastMessage == null)
                            SystemClock.sleep(100);
                        if (WatchListFragment.lastMessage != null) {
                            // parse multiple datetimes build watchTimes table
                            String[] dates = DateFormats.splitValues(WatchListFragment.lastMessage);
                            watchTimes = new Date[dates.length];
                            for (int i = 0; i < watchTimes.length; i++)
                                watchTimes[i] = new Date(Long.parseLong(dates[i]) * 1000);
                        } else {
                            Log.e("3c.watch", "Failed to receive (watch) message " + w + " node " + node.getId());
                        }
                    } catch (Exception e) {
                        Log.e("3c.watch", "Failed to send (watch) message  node " + node.getId(), e);
                    }
                }
            } catch (Exception e) {
                Log.e("3c.watch", "Failed to collect watch list", e);
            }

            // Reached only when a context was available at the start; otherwise the task stays
            // registered in host.tasks.
            host.tasks.remove(this);
        }
    }

}
