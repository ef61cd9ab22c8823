/*
 * Runs in two phases that share the nodes list: doInBackground fills it with the connected watches
 * off the main thread, and onPostExecute reads it on the main thread to add the tabs. All addTab
 * calls come before setupPager, and selectTab comes last, so the pager is built from the complete
 * tab list before a tab is chosen.
 */
package app.support;

import android.os.Bundle;

import ccc71.bw.R;
import ccc71.bw.activities.battery_tabs;
import ccc71.bw.bw_application;

import com.google.android.gms.wearable.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the tabs of battery_tabs once the connected watches are known: the alert-rule list, then
 * one history tab per watch (tab id = node id), and selects selId, else lastId.
 */
public final class LoadBatteryTask extends HueTask {
    public final battery_tabs activity;
    public final String selId;
    public final String lastId;
    public final ArrayList<Node> nodes = new ArrayList<>();

    public LoadBatteryTask(battery_tabs activity, String selId, String lastId) {
        this.activity = activity;
        this.selId = selId;
        this.lastId = lastId;
    }

    @Override
    public final void doInBackground(Object[] params) {
        Set<Node> watches = bw_application.getConnectedWatches(activity.getApplicationContext());
        nodes.addAll(watches);
    }

    @Override
    public final void onPostExecute(Object result) {
        // A finishing activity gets no tabs, no ids and no pager.
        if (activity.isFinishing()) {
            return;
        }
        // Collects the node ids of the history tabs only; the "watches" rule tab is not in the
        // set.
        Set ids = new HashSet();
        activity.addTab("watches", activity.getString(R.string.text_alert_rules), WatchListFragment.class, null);
        for (Node node : nodes) {
            Bundle args = new Bundle();
            args.putString("node_id", node.getId());
            args.putString("name", node.getDisplayName());
            activity.addTab(node.getId(), node.getDisplayName(), WatchHistoryFragment.class, args);
            ids.add(node.getId());
        }
        // The ids are stored on the activity before setupPager runs.
        activity.batteryIds = ids;
        activity.setupPager();
        // A null selId falls back to lastId.
        activity.selectTab(selId != null ? selId : lastId);
    }
}
