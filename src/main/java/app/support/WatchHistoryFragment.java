/*
 * Shows the battery state and history of one paired wearable node, chosen by the node_id argument,
 * and keeps them current over the Wearable message API. startListening registers for three message
 * paths and runs a RefreshTask; requestState and requestHistory send requests to that node and
 * block until each send completes. State replies update the percent, current, temperature,
 * remaining-time and icon views; a change in level or charging starts another RefreshTask, and a
 * StateRefreshRunnable is posted 30 s later. History replies are written row by row into a
 * per-node database until an end marker starts a UiTask. The graph uses the mode and since-mode
 * kept in preferences.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ccc71.bw.R;
import ccc71.bw.activities.watch_tabs;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import lib3c.app.battery.widgets.ccc71_graph_view;
import lib3c.app.battery.widgets.ccc71_history_row;
import lib3c.app.battery.widgets.ccc71_history_view;
import lib3c.ui.settings.lib3c_shortcut_service;

public class WatchHistoryFragment extends BaseFragment implements MessageClient.OnMessageReceivedListener, GraphHighlightListener, View.OnClickListener, GraphEventListener {

    /**
     * Static, so the last mA text received is shared by every instance of the fragment.
     */
    public static String latestMa;
    /**
     * -1 means no full state message has been handled yet, so the first one cannot count as a
     * change.
     */
    public int lastPercent = -1;
    public int lastCharging = -1;
    public String nodeId = null;
    public String nodeName = null;
    public int graphIndex;
    /**
     * Seconds until full or empty, worked out from the last state message; 0 means no estimate.
     */
    public long remainingTime;
    public long sampleTime;
    /**
     * 0 follows the zoom setting, 1 shows data since unplugging and 2 since plugging in, matching
     * the context menu choices.
     */
    public int sinceMode;
    public ccc71_graph_view graphView = null;

    public ArrayList history;

    /**
     * Static and blocking: Tasks.await waits for the send to finish, so this must run off the main
     * thread, where await throws.
     */
    public static void requestHistory(WatchHistoryFragment that) {
        Activity activity = that.getActivity();
        if (activity == null || that.nodeId == null)
            return;
        // get current latest sample
        long latest = AppState.longPref("last_loaded_" + that.nodeId);
        // A stored 0 means nothing has been loaded yet, so the newest timestamp in this node's
        // table is used instead; an empty table keeps latest at 0 and starts a MaintenanceTask.
        if (latest == 0L) {
            BatteryHistoryDatabase db = new BatteryHistoryDatabase(that.getHostContext(), that.nodeId);
            if (DatabaseUtils.queryNumEntries(db.getDatabase(), "battery_history") == 0L) {
                // start a task to get all data
                new MaintenanceTask(that, db);
            }
            else {
                // Sorting by timestamp descending with limit 1 returns only the newest row, and
                // moveToFirst is needed before column 0 can be read.
                Cursor c = db.getDatabase().query("battery_history", new String[] { "timestamp" }, null, null, null, null, "timestamp desc limit 1");
                if (c != null) {
                    c.moveToFirst();
                    latest = c.getLong(0);
                    c.close();
                }
                db.close2();
            }
        }

        // The payload is latest as decimal text, for example "0" when no sample is known.
        Task<Integer> task = Wearable.getMessageClient(activity).sendMessage(that.nodeId, "/ccc-bw-history", ("" + latest).getBytes());
        try {
            // Block on the task and get the result synchronously
            Tasks.await(task);
        } catch (ExecutionException exception) {
            Log.e("3c.watch", "Task failed: " + exception);
        } catch (InterruptedException exception) {
            Log.e("3c.watch", "Interrupt occurred: " + exception);
        }
    }

    public static void requestState(WatchHistoryFragment that) {
        Activity activity = that.getActivity();
        if (activity == null || that.nodeId == null)
            return;
        // -1 is sent unless a notification shortcut is configured and the battery shortcut
        // preference is on; in that case the current shortcut state is sent.
        int shortcut = -1;
        if (AppState.getNotificationShortcut(activity) != -1 && AppState.getPrefs().getBoolean(activity.getString(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT), false))
            shortcut = lib3c_shortcut_service.shortcutState;
        Task<Integer> task = Wearable.getMessageClient(activity).sendMessage(that.nodeId, "/ccc-bw-state", ("" + shortcut).getBytes());
        try {
            // Block on the task and get the result synchronously
            Integer result = Tasks.await(task);
            Log.d("3c.watch", "Message sent (state): " + result + " node " + that.nodeId);
        } catch (ExecutionException exception) {
            Log.e("3c.watch", "Task failed: " + exception);
        } catch (InterruptedException exception) {
            Log.e("3c.watch", "Interrupt occurred: " + exception);
        }
    }

    @Override
    public final void toggleMaUnits(boolean graphUpdated) {
        ccc71_history_view hvMain = rootView.findViewById(R.id.hv_history);
        boolean loadMah = hvMain.loading;
        PrefsEditor editor = new PrefsEditor(AppState.getPrefs());
        editor.putBoolean("prefer_ma", loadMah);
        AppState.applyEditor(editor);
        hvMain.loading = !loadMah;
        hvMain.setMarkers(null);

        ((HistoryAdapter)hvMain.getAdapter()).notifyDataSetChanged();

        updateHeaders(!loadMah);
    }

    @Override
    public final void highlightRange(long from, long to, boolean isDischarging) {
        graphView.setHighlight(from, to, isDischarging);
    }

    @Override
    public final String getHelpUrl() {
        return "https://help.example/wp/?page_id=46";
    }

    @Override
    public final void stopListening() {
        active = false;

        Activity activity = getActivity();
        if (activity != null)
            Wearable.getMessageClient(activity).removeListener(this);
    }

    @Override
    public final boolean onContextItemClicked(MenuItem item) {
        // Today and two-day views set zooms 5 and 2.5, scroll back to shift 0 and reset since-mode
        // to 0. The since choices reload only when the mode really changes, so picking the active
        // one again starts no new BatteryHistoryTask.
        int id = item.getItemId();
        if (id == R.id.menu_graph_view_today) {
            graphView.setZoomFactor(5);
            graphView.setShift(0);
            AppState.setGraphZoom(5);
            AppState.setGraphSinceView(sinceMode = 0);
        }
        else if (id == R.id.menu_graph_view_two_days) {
            graphView.setZoomFactor(2.5f);
            graphView.setShift(0);
            AppState.setGraphZoom(2.5f);
            AppState.setGraphSinceView(sinceMode = 0);
        }
        else if (id == R.id.menu_graph_view_since_unplugged) {
            if (sinceMode != 1) {
                sinceMode = 1;
                AppState.setGraphSinceView(1);
                reloadGraph();
            }
        }
        else if (id == R.id.menu_graph_view_since_plugged) {
            if (sinceMode != 2) {
                sinceMode = 2;
                AppState.setGraphSinceView(2);
                reloadGraph();
            }
        }

        return false;
    }

    @Override
    public final void startListening() {
        super.startListening();

        Activity activity = getActivity();
        if (activity != null) {
            // Filter type 0 matches each path literally, so only these three paths reach
            // onMessageReceived, which still drops other senders.
            Wearable.getMessageClient(activity).addListener(this, Uri.parse("wear:/ccc-bw-ma"), 0);
            Wearable.getMessageClient(activity).addListener(this, Uri.parse("wear:/ccc-bw-state"), 0);
            Wearable.getMessageClient(activity).addListener(this, Uri.parse("wear:/ccc-bw-history"), 0);
        }

        // RefreshTask gets 0 here, while a level or charging change in onMessageReceived passes 1.
        new RefreshTask(this, 0).execute();
    }

    public final void reloadGraph() {
        // Since-mode 0 loads no data: the saved zoom, with a default of 10, is reapplied and the
        // view is scrolled back to shift 0.
        if (sinceMode  == 0 ) {
            graphView.setZoomFactor(AppState.getPrefs().getFloat("graphZoom", 10));
            graphView.setShift(0);
            return;
        }

        HueTask bht = new BatteryHistoryTask(this);
        bht.execute();
        // The task is kept in tasks together with a new Exception, which captures the call stack
        // at this point.
        tasks.put(bht, new Exception());
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.gv_history) {
            // change graph type
            Context context = getHostContext();
            int selected = Integer.parseInt(AppState.getPrefs().getString(context.getString(R.string.PREFSKEY_SHOW_GRAPH1), "0"));
            // Steps to the next mode and wraps to 0 after the last GraphMode. The checks below run
            // in order, so a run of hidden modes is skipped: from 0, with drain and temperature
            // hidden, 1 becomes 2 and then 3. Mode 0 itself is never skipped.
            selected = (selected + 1) >= GraphMode.values().length ? 0 : selected + 1;

            if (selected == 1 && AppState.getPrefs().getBoolean(context.getString(R.string.PREFSKEY_HIDE_DRAIN), false))
                selected++; // "Hide drain/charge rate"
            if (selected == 2 && AppState.getPrefs().getBoolean(context.getString(R.string.PREFSKEY_HIDE_TEMP), false))
                selected++; // "Hide temperature"
            if (selected == 3 && AppState.getPrefs().getBoolean(context.getString(R.string.PREFSKEY_HIDE_VOLT), false))
                selected++; // "Hide voltage"
            if (selected == 4 && AppState.getPrefs().getBoolean(context.getString(R.string.PREFSKEY_HIDE_DRAINW), false))
                selected++; // "Hide power"
            if (selected == 5 && AppState.getPrefs().getBoolean(context.getString(R.string.PREFSKEY_HIDE_PHOUR), false))
                selected = 0; // "Hide power/hour"

            // Save to the preferences
            PrefsEditor editor = new PrefsEditor(AppState.getPrefs());
            // Stored as text because onCreateView and this handler read it back with getString and
            // Integer.parseInt.
            editor.setString(context.getString(R.string.PREFSKEY_SHOW_GRAPH1), String.valueOf(selected));
            AppState.applyEditor(editor);

            // Apply now
            graphIndex = selected;
            // graphIndex indexes both GraphMode.values() and AppState.graphTitles, so the two must
            // stay the same length and order.
            GraphMode g = GraphMode.values()[graphIndex];

            ccc71_graph_view hvMain = rootView.findViewById(R.id.gv_history);
            // The new mode is drawn from the history list already held, without reloading it.
            hvMain.setData(g, history, AppState.graphTitles[graphIndex]);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Since-mode is restored before any view exists, so reloadGraph and the context menu start
        // from the saved choice.
        sinceMode = AppState.getPrefs().getInt("graphSinceView", 0);

        // gets arguments passed into the fragment
        Bundle extras = getArguments();
        if (extras != null) {
            // requestState and requestHistory return early while node_id is null.
            nodeId = extras.getString("node_id");
            nodeName = extras.getString("name");
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // only for the graph
        if (v instanceof ccc71_graph_view) {
            // The graph that opened the menu becomes graphView, which the zoom and highlight
            // handlers then act on.
            graphView = (ccc71_graph_view) v;
            Activity activity = getActivity();
            if (activity != null) {
                MenuInflater inflater = activity.getMenuInflater();
                inflater.inflate(R.menu.graph_options, menu);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.calibration, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(container, inflater, R.layout.battery_watch);

        ccc71_history_view hvMain = rootView.findViewById(R.id.hv_history);
        hvMain.setOnViewSwitch(this);

        Context context = getHostContext();

        // Read the selected graph from the preferences
        graphIndex = Integer.parseInt(AppState.getPrefs().getString(context.getString(R.string.PREFSKEY_SHOW_GRAPH1), "0"));

        TextView node = rootView.findViewById(R.id.tv_name);
        node.setText(nodeName);

        return rootView;
    }

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        // only accept messages that target us
        if (!messageEvent.getSourceNodeId().equals(this.nodeId))
            return;

        if (messageEvent.getPath().equals("/ccc-bw-state")) {
            // we got the state, update it
            String msg = new String(messageEvent.getData());

            // A state message needs more than 10 pipe-separated fields: 0 is the percent, 2 the
            // mA, 3 the temperature and 4 the charging flag. Fields 5 to 7 hold the discharge
            // sample time, level and rate; 8 to 10 hold the same for charging. Shorter messages
            // leave percent and charging at -1.
            String[] values = msg.split("\\|");

            int percent = -1;
            int charging = -1;

            // Fields are read directly up to index 10, hence the length check; percent and mA are
            // shown exactly as received.
            if (values.length > 10) {
                TextView tvPercent = rootView.findViewById(R.id.tv_percent);
                tvPercent.setText(values[0] + "%");
                TextView tvMa = rootView.findViewById(R.id.tv_ma);
                tvMa.setText(values[2] + "mA");
                tvMa.setTextSize(10.0f);
                TextView tvTemp = rootView.findViewById(R.id.tv_temp);
                values[3] = values[3].replace(".0", "");
                tvTemp.setText(AppState.formatTemperature(AppState.getTemperatureUnit(getHostContext()), Float.parseFloat(values[3])));
                tvTemp.setTextSize(10.0f);
                // Once the message is long enough, percent and charging default to 0, so an
                // unparsable field still gives a value for change detection.
                percent = 0;
                try {
                    percent = Integer.parseInt(values[0]);
                }
                catch (NumberFormatException ignored) {
                }
                charging = 0;
                try {
                    charging = Integer.parseInt(values[4]);
                }
                catch (NumberFormatException ignored) {
                }

                // remaining time and battery icon
                sampleTime = Lib3cUtils.parseLongOr(values[charging != 0 ? 8 : 5], 0);
                long registered_level = Lib3cUtils.parseLongOr(values[charging != 0 ? 9 : 6], 0);
                float level_rate = Lib3cUtils.parseFloatOrZero(values[charging != 0 ? 10 : 7]);
                long now = new Date().getTime();
                remainingTime = 0;

                // First estimate from the reported rate in percent per hour, counted from the
                // sample time. Discharging at level 50 and 10 %/h, with the sample taken now,
                // gives 3600*50/10 = 18000 s; charging uses the missing 100 - level instead.
                if (level_rate != 0) {
                    if (charging != 0) {
                        remainingTime = sampleTime / 1000L + (long) (3600f * (100L - registered_level) / level_rate) - now / 1000;
                    }
                    else {
                        remainingTime = sampleTime / 1000L + (long) (3600f * registered_level / level_rate) - now / 1000;
                    }
                    if (remainingTime < 0)
                        remainingTime = 0;
                }
                // When the sample level differs from the current percent, the rate estimate is
                // replaced by a straight-line one over the elapsed time. Discharging from 52 to 50
                // over 600000 ms gives 600000*50/(1000*2) = 15000 s, and the level check rules out
                // division by zero.
                if (sampleTime != now && registered_level != percent) {
                    if (charging != 0)
                        remainingTime = (long) (((now - sampleTime) * (100 - percent)) / (1000f * (percent - registered_level)));
                    else
                        remainingTime = (long) (((now - sampleTime) * percent) / (1000f * (registered_level - percent)));
                    if (remainingTime < 0)
                        remainingTime = 0;
                }

                ImageView iv = rootView.findViewById(R.id.iv_battery);
                if (charging != 0)
                    iv.setImageResource(R.drawable.batt_charging);
                else
                    iv.setImageResource(R.drawable.batt_discharging);

                TextView tvRemaining = rootView.findViewById(R.id.tv_remaining);
                // 0 covers both a missing estimate and a negative result clamped to 0, and shows
                // the need-more-data text.
                if (remainingTime != 0)
                    tvRemaining.setText(DateFormats.formatDuration((int) remainingTime));
                else
                    tvRemaining.setText(R.string.need_more_data);
            }

            if (nodeId != null) {
                // check if the level or charging state changed, in which case we need to download new data
                if ((lastPercent != -1 && lastPercent != percent) || (lastCharging != -1 && lastCharging != charging)) {
                    new RefreshTask(this, 1).execute();
                }
                lastPercent = percent;
                lastCharging = charging;
                // new Handler() binds to the calling thread's Looper; the runnable gets the
                // current percent and runs 30000 ms later.
                new Handler().postDelayed(new StateRefreshRunnable(this, percent, 1), 30 * 1000);
            }
        }
        else if (messageEvent.getPath().equals("/ccc-bw-history")) {
            // save to the history
            String msg = new String(messageEvent.getData());

            // "end" closes a history transfer and runs UiTask without touching the database or
            // last_loaded.
            if ("end".equals(msg)) {
                new UiTask(this).execute();
                return;
            }
            BatteryHistoryDatabase db = new BatteryHistoryDatabase(getHostContext(), nodeId);

            String[] values = msg.split("\\|");
            long last_read = 0;
            // Nine fields are needed: timestamp, percent, charging, temperature, current, voltage,
            // and the usb, ac and wireless flags.
            if (values.length > 8) {
                long timestamp = Lib3cUtils.parseLongOr(values[0], 0);
                if (timestamp > 0)
                    last_read = timestamp;
                int percent = 0;
                try {
                    percent = Integer.parseInt(values[1]);
                }
                catch (NumberFormatException ignored) {
                }
                int charging = 0;
                try {
                    charging = Integer.parseInt(values[2]);
                }
                catch (NumberFormatException ignored) {
                }
                float temperature = Lib3cUtils.parseFloatOrZero(values[3]);
                int currentDischarge = 0;
                try {
                    currentDischarge = Integer.parseInt(values[4]);
                }
                catch (NumberFormatException ignored) {
                }
                int voltage = 0;
                try {
                    voltage = Integer.parseInt(values[5]);
                }
                catch (NumberFormatException ignored) {
                }
                boolean usb = Lib3cUtils.parseBooleanOr(values[6]);
                boolean ac = Lib3cUtils.parseBooleanOr(values[7]);
                boolean wireless = Lib3cUtils.parseBooleanOr(values[8]);

                if (timestamp != 0 && percent != 0) {
                    // The temperature is stored in tenths, so 31.7 is stored as 317. The plug type
                    // is 4 for wireless, which wins over 1 for ac and 2 for usb, and 0 otherwise.
                    db.recordBattery(new Date(timestamp), percent, voltage, (int) (temperature * 10), currentDischarge, wireless ? 4 : (ac ? 1 : (usb ? 2 : 0)), false, 0, 0, 0);
                }
            }

            // last_read stays 0 when the message is short or its timestamp is not positive, and a
            // stored 0 makes the next requestHistory fall back to the newest database timestamp.
            AppState.putLongPref("last_loaded_" + nodeId, last_read);

            db.close2();
        }
        else if (messageEvent.getPath().equals("/ccc-bw-ma")) {
            // we got the mA, save it
            String msg = new String(messageEvent.getData());
            // Kept as raw text in the static field; no view is updated here.
            latestMa = msg;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_histo) {
            // Take us to the history
            Intent myIntent = new Intent(getHostContext(), watch_tabs.class);
            myIntent.putExtra("node_id", nodeId);
            myIntent.putExtra("node_name", nodeName);
            // A failed launch is logged, and the item still goes to the superclass.
            try { startActivity(myIntent); }
            catch (Exception e) { Log.e("3c.app.sqlite", "Failed to start watch activity", e); }
        }
        return super.onOptionsItemSelected(item);
    }

    public final void updateHeaders(boolean toMa) {
        Context context = getHostContext();
        ccc71_history_row row = rootView.findViewById(R.id.bmw_history_headers);
        row.setOnViewSwitch(this);
        // Screens of size large or above, and any landscape screen, get both the mA and %/h
        // columns. A smaller portrait screen gets one: %/h when toMa is true, mA otherwise.
        boolean tenInches = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!tenInches && portrait) {
            // Each header is a pipe-separated sample row: its first two fields fill the date and
            // time columns, and its temperature column takes the user's unit suffix.
            if (toMa)
                row.setText(true, "2012/02/02|21:19:20|%/h|%|mV|" + AppState.getTemperatureSuffix(context) + "|0");
            else
                row.setText(true, "2012/02/02|21:19:20|mA|%|mV|" + AppState.getTemperatureSuffix(context) + "|0");
        }
        else {
            row.setText(true, "2012/02/02|21:19:20|mA|%/h|%|mV|" + AppState.getTemperatureSuffix(context) + "|0");
        }
    }
}
