/*
 * Runs one of three jobs picked by the constructor, each split into doInBackground followed by
 * onPostExecute, which always calls updateUi. Mode 0 loads a watch's battery history into its
 * fragment, then fills the graph, estimate and history views. Mode 1 builds a progress
 * notification and puts the progress service in the foreground with it. Mode 2 resets the
 * notification shortcut setting and refreshes the settings screen. The value field links the
 * steps: it holds a Context in modes 0 and 2 and the built Notification in mode 1, so updateUi
 * must run after doInBackground.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import ccc71.bw.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import lib3c.app.battery.widgets.ccc71_ge_view;
import lib3c.app.battery.widgets.ccc71_graph_view;
import lib3c.app.battery.widgets.ccc71_history_view;
import lib3c.app.battery.widgets.ccc71_scale_view;
import lib3c.ui.progress.lib3c_progress_service;
import lib3c.ui.progress.lib3c_ui_progress;
import lib3c.ui.progress.lib3c_ui_progress_service;
import lib3c.ui.settings.fragments.lib3c_base_notification_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.settings.lib3c_ui_settings;

public final class UiTask extends HueTask {
    public static final int DEFAULT = 0;
    public final int mode;
    public final ComponentCallbacks owner;
    /**
     * Set by the constructor for modes 0 and 2; in mode 1 it stays null until doInBackground
     * stores the Notification.
     */
    public Object value;


    public UiTask(WatchHistoryFragment owner) {
        mode = 0;
        this.owner = owner;
        // The fragment's host context is captured now and later used to open the database and to
        // read temperature and font settings.
        value = owner.getHostContext();
    }

    @Override
    public final void doInBackground(Object[] args) {
        switch (mode) {
            case 0:
                loadData();
                break;
            case 1:
                // Callers must pass the ProgressInfo first and the number of tasks as an Integer
                // second; that number is shown as the notification count only when it is above 1.
                ProgressInfo info = (ProgressInfo) args[0];
                int max = (Integer) args[1];
                String msg2 = info.message2;
                NotificationCompat.Builder builder;
                Context context = (lib3c_progress_service) this.owner;

                ArrayList tasks = lib3c_progress_service.tasks;

                builder = new NotificationCompat.Builder(context.getApplicationContext());
                builder.setSmallIcon(
                        ActivityHelper.getNotificationIcon(context.getApplicationContext(),
                        info.icon, false));
                builder.setContentTitle(info.title);
                builder.setTicker(info.title);
                builder.setWhen(info.time.getTime());
                builder.setOngoing(true);
                if (max > 1) {
                    builder.setNumber(max);
                }
                builder.setOnlyAlertOnce(true);
                // Progress is a percentage out of 100 and is never indeterminate here, even though
                // the indeterminate flag is passed on to the activity.
                builder.setProgress(100, info.progress, false);

                Intent intent = new Intent(context.getApplicationContext(),
                        lib3c_ui_progress.class);
                intent.putExtra("ccc71.background.activity_id", info.hashCode());
                intent.setAction("background");
                intent.putExtra("ccc71.progress.cancellable", info.cancellable);
                intent.putExtra("ccc71.progress.icon", info.icon);
                intent.putExtra("android.intent.extra.TITLE", info.title);
                intent.putExtra("ccc71.progress.msg", info.message);
                intent.putExtra("ccc71.progress.msg2", info.message2);
                intent.putExtra("ccc71.progress.ui",
                        context instanceof lib3c_ui_progress_service);
                intent.putExtra("ccc71.progress.indeterminate", info.indeterminate);
                intent.setFlags(0x50000000);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(),
                        1, intent, 201326592);

                builder.setContentIntent(pending);
                // For example, progress 40 with message2 "copying" gives "40% - copying"; with no
                // message2 it is just "40%".
                if (msg2 != null) {
                    builder.setContentText(info.progress + "% - " + msg2);
                } else {
                    builder.setContentText(info.progress + "%");
                }

                context = context.getApplicationContext();
                if (Build.VERSION.SDK_INT >= 26) {
                    final NotificationManager nm = (NotificationManager) context.getSystemService(
                            "notification");
                    if (nm != null) {
                        // An existing channel gets its name and description set again from the
                        // current resources. createNotificationChannel on an existing id updates
                        // those fields, so the current strings are applied.
                        NotificationChannel ch = NotificationChannelHelper.findChannel(nm);
                        if (ch == null) {
                            NotificationChannelHelper.createChannelGroup();
                            ch = NotificationChannelHelper.createChannel(context.getString(
                                    R.string.notification_channel_progress_title));
                            ch.setDescription(
                                    context.getString(R.string.notification_channel_progress));
                        } else {
                            ch.setName(context.getString(
                                    R.string.notification_channel_progress_title));
                            ch.setDescription(
                                    context.getString(R.string.notification_channel_progress));
                        }

                        NotificationChannelHelper.setupChannel(ch);
                        NotificationChannelHelper.finishChannel(ch);
                        nm.createNotificationChannel(ch);
                    }
                    // The channel and group ids are set on API 26 and above even when the
                    // NotificationManager was unavailable.
                    builder.setChannelId("progress");
                    builder.setGroup("progress");
                }
                Notification notification = builder.build();
                // Stored for updateUi, which starts the foreground service with it.
                value = notification;
                break;
            // Mode 2 does its work in loadData here as well.
            default:
                loadData();
                break;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0:
                updateUi((Void) obj);
                break;
            case 1:
                updateUi((Void) obj);
                break;
            default:
                updateUi((Void) obj);
                break;
        }
    }

    public final Void loadData() {
        switch (mode) {
            case 0:
                WatchHistoryFragment watchhistoryfragment =
                        (WatchHistoryFragment) owner;
                BatteryHistoryDatabase db = new BatteryHistoryDatabase(
                        (Context) value, watchhistoryfragment.nodeId);
                ArrayList loaded = db.loadHistory(0L, 0L, 10000, true, false);
                // null means the load was aborted: the history already shown stays
                if (loaded != null)
                    watchhistoryfragment.history = loaded;
                // The database is closed whether or not the load returned records.
                db.close2();
                break;
            default:
                // In mode 2, value holds the settings activity passed to the constructor.
                Context context = (lib3c_ui_settings)value;
                {
                    // Storing -1 both in preferences and in the shortcut service's static state
                    // resets the notification shortcut before the service is updated.
                    PrefsEditor editor = AppState.editor();
                    editor.putInt(context.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), -1);
                    AppState.applyEditor(editor);
                    lib3c_shortcut_service.shortcutState = -1;

                    // Failures of the reflective settings update are ignored
                    try {
                        // updateSettings is looked up by name and invoked as a static method,
                        // hence the null receiver, with the fragment's context.
                        final Method lookup = WidgetUpdater.class.getMethod("updateSettings",
                                Context.class);
                        lookup.invoke(null, ((lib3c_base_notification_fragment) owner).getContext());
                    } catch (Exception ignored) {
                    }

                    lib3c_shortcut_service.update((lib3c_ui_settings) this.value);
                }
                break;
        }
        return null;
    }

    public final void updateUi(Void v) {
        switch (mode) {
            case 0:
                WatchHistoryFragment watchhistoryfragment =
                        (WatchHistoryFragment) owner;
                // If the first load returned null, history is still null and the whole screen
                // setup is skipped.
                if (watchhistoryfragment.history == null)
                    break;
                watchhistoryfragment.graphView = (ccc71_graph_view)watchhistoryfragment.rootView.findViewById(R.id.gv_history);
                watchhistoryfragment.registerForContextMenu(watchhistoryfragment.graphView);
                Date last_date;
                // With empty history, the current time stands in for the last record date. The
                // battery level and charge direction on the estimate view are then left unset.
                if (!watchhistoryfragment.history.isEmpty()) {
                    last_date = ((BatteryRecord) watchhistoryfragment.history.get(watchhistoryfragment.history.size() - 1)).date;
                } else {
                    last_date = new Date();
                }
                // graphIndex indexes both GraphMode.values() and AppState.graphTitles, so it must
                // be in range for both.
                GraphMode graphmode = GraphMode.values()[watchhistoryfragment.graphIndex];
                watchhistoryfragment.graphView.setTemperatureUnit(AppState.getTemperatureUnit((Context) value), AppState.getTemperatureSuffix((Context) value));
                watchhistoryfragment.graphView.setData(graphmode, watchhistoryfragment.history, AppState.graphTitles[watchhistoryfragment.graphIndex], last_date);
                watchhistoryfragment.graphView.showLabels = true;
                // The highlight is cleared here; TaskRunnable kind 7, posted below, then sets it
                // from the history view's range.
                watchhistoryfragment.graphView.setHighlight(0L, 0L, false);
                watchhistoryfragment.graphView.setOnClickListener(watchhistoryfragment);
                watchhistoryfragment.graphView.setOnEvent(watchhistoryfragment);
                BatteryRecord last = null;
                if (!watchhistoryfragment.history.isEmpty()) {
                    last = (BatteryRecord) watchhistoryfragment.history.get(watchhistoryfragment.history.size() - 1);
                }
                final ccc71_ge_view gev = (ccc71_ge_view) watchhistoryfragment.rootView.findViewById(R.id.ge_estimate);
                // The estimate view gets a single green band whose length is remainingTime
                // narrowed to int.
                gev.setEstimates(watchhistoryfragment.sampleTime, 0, new int[][]{new int[]{Color.GREEN, (int) watchhistoryfragment.remainingTime}});
                if (last != null) {
                    // Any nonzero plugged value is passed as 1 and zero as 0, so plugged 2 gives
                    // 1.
                    gev.setBatteryData(false, last.level, last.plugged != 0 ? 1 : 0);
                }
                gev.setData(watchhistoryfragment.history, "%");
                Context context = (Context) value;
                // Scale labels are drawn 1.5 times larger on tablets.
                ccc71_scale_view.setFontSize(context, DeviceUtil.isTablet(context) ? 1.5F : 1.0F);
                final ccc71_history_view hv = (ccc71_history_view) watchhistoryfragment.rootView.findViewById(R.id.hv_history);
                hv.setShowMA(true);
                hv.setHistoryData(watchhistoryfragment.history, false, new GraphMarker[0]);
                hv.setOnViewSwitch(watchhistoryfragment);

                // A failure reading the prefer_ma preference counts as false, which sets
                // hv.loading to true.
                boolean ma = false;
                try {
                    ma = AppState.getPrefs().getBoolean("prefer_ma", false);
                } catch (Exception ignored) {
                }
                hv.loading = !ma;

                watchhistoryfragment.updateHeaders(hv.loading);
                watchhistoryfragment.reloadGraph();
                // new Handler() binds to the calling thread's Looper, so updateUi must run on a
                // thread that has one.
                final Handler h = new Handler();
                h.postDelayed(new TaskRunnable(7, this, hv), 250);
                break;
            case 1:
                try {
                    // On API 24 and above the current foreground state is stopped with DETACH,
                    // which keeps the previous notification shown, before startForeground posts
                    // the new one under id 4.
                    if (Lib3cUtils.isSdkAtLeast(24)) {
                        ServiceCompat.stopForeground(((lib3c_progress_service) owner), ServiceCompat.STOP_FOREGROUND_DETACH);
                    }
                    // API 34 and above pass a foreground service type, here special use, while
                    // earlier versions pass 0. Any exception from these calls is ignored.
                    if (Lib3cUtils.isSdkAtLeast(34)) {
                        ((lib3c_progress_service) owner).startForeground(4, (Notification) value, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    } else {
                        ((lib3c_progress_service) owner).startForeground(4, (Notification) value, 0);
                    }
                    break;
                } catch (Exception ignored) {
                    break;
                }
            // Mode 2 redraws the settings fragment after loadData has reset the shortcut.
            default:
                ((lib3c_base_notification_fragment)owner).refreshPreferences();
        }
    }

    public UiTask(lib3c_progress_service owner) {
        mode = 1;
        this.owner = owner;
    }

    public UiTask(lib3c_base_notification_fragment owner, lib3c_ui_settings context) {
        // Mode 2 keeps the settings activity in value; loadData uses it for strings and for the
        // shortcut update.
        mode = 2;
        this.owner = owner;
        this.value = context;
    }
}
