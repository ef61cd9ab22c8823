/*
 * Receives messages from paired wearable nodes and dispatches them by path: watch triggers raise
 * an alert notification built from a stored watch, log transfers are buffered per node and written
 * to a file, and battery state messages update per-node maps and a battery notification. Watch
 * triggers read and update the watch table through a BatteryStore opened and closed within that
 * one message. Static fields hold the latest state message, the per-node percent, level and
 * temperature, and the log buffers, so they outlive any single service instance and are readable
 * from other classes. Log handling relies on each node sending start, then lines, then end.
 */
package ccc71.bw.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.support.AppState;
import app.support.RefCountedDatabase;
import app.support.BatteryStore;
import app.support.ActivityHelper;
import app.support.Strings;
import app.support.Lib3cUtils;
import app.support.Watch;
import app.support.AlertSettings;
import app.support.NotificationChannelHelper;
import app.support.MathUtils;
import app.support.BatteryNotificationTask;

import ccc71.bw.R;
import ccc71.bw.bw_application;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import lib3c.lib3c_root;
import lib3c.service.watcher.data.conditions.lib3c_condition;
import lib3c.ui.lib3c_app_settings;
import lib3c.ui.settings.lib3c_shortcut_service;

public class bmw_listener extends WearableListenerService {
    /**
     * Set on every battery state message before any notification check, so it holds the latest one
     * even when no notification is shown.
     */
    public static MessageEvent lastEvent = null;
    /**
     * Per-node maps keyed by source node id; nodeLevels and nodeTemperatures are only filled by
     * state messages with at least 12 fields, nodePercents by any message that gets past the
     * notification checks.
     */
    public static final HashMap<String, Integer> nodeLevels = new HashMap<>();
    public static final HashMap<String, Integer> nodePercents = new HashMap<>();
    public static final HashMap<String, Float> nodeTemperatures = new HashMap<>();
    /**
     * Returns 500 when no level was ever recorded for the node, instead of null.
     */
    public static int getNodeLevel(String nodeId) {
        Integer level = nodeLevels.get(nodeId);
        if (level == null)
            return 500;
        return level;
    }

    /**
     * 101 drawables indexed directly by battery percent, 0 through 100, used when the plug field
     * is 0.
     */
    public static final int[] levelIcons = new int[] { R.drawable.lcd_level0, R.drawable.lcd_level1,
            R.drawable.lcd_level2, R.drawable.lcd_level3, R.drawable.lcd_level4, R.drawable.lcd_level5, R.drawable.lcd_level6,
            R.drawable.lcd_level7, R.drawable.lcd_level8, R.drawable.lcd_level9, R.drawable.lcd_level10, R.drawable.lcd_level11,
            R.drawable.lcd_level12, R.drawable.lcd_level13, R.drawable.lcd_level14, R.drawable.lcd_level15, R.drawable.lcd_level16,
            R.drawable.lcd_level17, R.drawable.lcd_level18, R.drawable.lcd_level19, R.drawable.lcd_level20, R.drawable.lcd_level21,
            R.drawable.lcd_level22, R.drawable.lcd_level23, R.drawable.lcd_level24, R.drawable.lcd_level25, R.drawable.lcd_level26,
            R.drawable.lcd_level27, R.drawable.lcd_level28, R.drawable.lcd_level29, R.drawable.lcd_level30, R.drawable.lcd_level31,
            R.drawable.lcd_level32, R.drawable.lcd_level33, R.drawable.lcd_level34, R.drawable.lcd_level35, R.drawable.lcd_level36,
            R.drawable.lcd_level37, R.drawable.lcd_level38, R.drawable.lcd_level39, R.drawable.lcd_level40, R.drawable.lcd_level41,
            R.drawable.lcd_level42, R.drawable.lcd_level43, R.drawable.lcd_level44, R.drawable.lcd_level45, R.drawable.lcd_level46,
            R.drawable.lcd_level47, R.drawable.lcd_level48, R.drawable.lcd_level49, R.drawable.lcd_level50, R.drawable.lcd_level51,
            R.drawable.lcd_level52, R.drawable.lcd_level53, R.drawable.lcd_level54, R.drawable.lcd_level55, R.drawable.lcd_level56,
            R.drawable.lcd_level57, R.drawable.lcd_level58, R.drawable.lcd_level59, R.drawable.lcd_level60, R.drawable.lcd_level61,
            R.drawable.lcd_level62, R.drawable.lcd_level63, R.drawable.lcd_level64, R.drawable.lcd_level65, R.drawable.lcd_level66,
            R.drawable.lcd_level67, R.drawable.lcd_level68, R.drawable.lcd_level69, R.drawable.lcd_level70, R.drawable.lcd_level71,
            R.drawable.lcd_level72, R.drawable.lcd_level73, R.drawable.lcd_level74, R.drawable.lcd_level75, R.drawable.lcd_level76,
            R.drawable.lcd_level77, R.drawable.lcd_level78, R.drawable.lcd_level79, R.drawable.lcd_level80, R.drawable.lcd_level81,
            R.drawable.lcd_level82, R.drawable.lcd_level83, R.drawable.lcd_level84, R.drawable.lcd_level85, R.drawable.lcd_level86,
            R.drawable.lcd_level87, R.drawable.lcd_level88, R.drawable.lcd_level89, R.drawable.lcd_level90, R.drawable.lcd_level91,
            R.drawable.lcd_level92, R.drawable.lcd_level93, R.drawable.lcd_level94, R.drawable.lcd_level95, R.drawable.lcd_level96,
            R.drawable.lcd_level97, R.drawable.lcd_level98, R.drawable.lcd_level99, R.drawable.lcd_level100, };

    /**
     * Same 0 to 100 layout as levelIcons, chosen when the plug field is non-zero.
     */
    public static final int[] levelIconsCharging = new int[] { R.drawable.lcd_levelc0, R.drawable.lcd_levelc1,
            R.drawable.lcd_levelc2, R.drawable.lcd_levelc3, R.drawable.lcd_levelc4, R.drawable.lcd_levelc5, R.drawable.lcd_levelc6,
            R.drawable.lcd_levelc7, R.drawable.lcd_levelc8, R.drawable.lcd_levelc9, R.drawable.lcd_levelc10,
            R.drawable.lcd_levelc11, R.drawable.lcd_levelc12, R.drawable.lcd_levelc13, R.drawable.lcd_levelc14,
            R.drawable.lcd_levelc15, R.drawable.lcd_levelc16, R.drawable.lcd_levelc17, R.drawable.lcd_levelc18,
            R.drawable.lcd_levelc19, R.drawable.lcd_levelc20, R.drawable.lcd_levelc21, R.drawable.lcd_levelc22,
            R.drawable.lcd_levelc23, R.drawable.lcd_levelc24, R.drawable.lcd_levelc25, R.drawable.lcd_levelc26,
            R.drawable.lcd_levelc27, R.drawable.lcd_levelc28, R.drawable.lcd_levelc29, R.drawable.lcd_levelc30,
            R.drawable.lcd_levelc31, R.drawable.lcd_levelc32, R.drawable.lcd_levelc33, R.drawable.lcd_levelc34,
            R.drawable.lcd_levelc35, R.drawable.lcd_levelc36, R.drawable.lcd_levelc37, R.drawable.lcd_levelc38,
            R.drawable.lcd_levelc39, R.drawable.lcd_levelc40, R.drawable.lcd_levelc41, R.drawable.lcd_levelc42,
            R.drawable.lcd_levelc43, R.drawable.lcd_levelc44, R.drawable.lcd_levelc45, R.drawable.lcd_levelc46,
            R.drawable.lcd_levelc47, R.drawable.lcd_levelc48, R.drawable.lcd_levelc49, R.drawable.lcd_levelc50,
            R.drawable.lcd_levelc51, R.drawable.lcd_levelc52, R.drawable.lcd_levelc53, R.drawable.lcd_levelc54,
            R.drawable.lcd_levelc55, R.drawable.lcd_levelc56, R.drawable.lcd_levelc57, R.drawable.lcd_levelc58,
            R.drawable.lcd_levelc59, R.drawable.lcd_levelc60, R.drawable.lcd_levelc61, R.drawable.lcd_levelc62,
            R.drawable.lcd_levelc63, R.drawable.lcd_levelc64, R.drawable.lcd_levelc65, R.drawable.lcd_levelc66,
            R.drawable.lcd_levelc67, R.drawable.lcd_levelc68, R.drawable.lcd_levelc69, R.drawable.lcd_levelc70,
            R.drawable.lcd_levelc71, R.drawable.lcd_levelc72, R.drawable.lcd_levelc73, R.drawable.lcd_levelc74,
            R.drawable.lcd_levelc75, R.drawable.lcd_levelc76, R.drawable.lcd_levelc77, R.drawable.lcd_levelc78,
            R.drawable.lcd_levelc79, R.drawable.lcd_levelc80, R.drawable.lcd_levelc81, R.drawable.lcd_levelc82,
            R.drawable.lcd_levelc83, R.drawable.lcd_levelc84, R.drawable.lcd_levelc85, R.drawable.lcd_levelc86,
            R.drawable.lcd_levelc87, R.drawable.lcd_levelc88, R.drawable.lcd_levelc89, R.drawable.lcd_levelc90,
            R.drawable.lcd_levelc91, R.drawable.lcd_levelc92, R.drawable.lcd_levelc93, R.drawable.lcd_levelc94,
            R.drawable.lcd_levelc95, R.drawable.lcd_levelc96, R.drawable.lcd_levelc97, R.drawable.lcd_levelc98,
            R.drawable.lcd_levelc99, R.drawable.lcd_levelc100, };

    /**
     * Turns one pipe-separated state message into notification text and an icon, then hands both
     * to BatteryNotificationTask. Fields 0 to 4 are percent, voltage, current, temperature in
     * Celsius and plug; fields 10 and 11 feed the per-node temperature and level maps. Example:
     * "85|4100|-350|31.5|1" with Celsius selected yields "85%, -350mA, 4100mV, 31.5°C" and
     * charging icon 85.
     */
    public static void showBatteryNotification(Context context, MessageEvent messageEvent) {
        // Three gates run before parsing: shortcut service state -1, no configured shortcut, or
        // the battery notification preference off (default false) end the call, and the node maps
        // then stay unchanged.
        if (lib3c_shortcut_service.shortcutState == -1)
            return;
        int shortcut = AppState.getNotificationShortcut(context);
        if (shortcut == -1)
            return;
        boolean showBatteryNotification = AppState.getPrefs().getBoolean(context.getString(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT), false);
        if (!showBatteryNotification)
            return;

        // parse the message
        String val[] = new String(messageEvent.getData()).split("\\|");
        // Messages with fewer than 5 fields are dropped whole; the payload bytes are decoded with
        // the platform default charset.
        if (val.length < 5)
            return;
        // Each integer field that fails to parse stays 0 rather than aborting, so
        // "x|4100|-350|31.5|0" still shows 0%.
        int percentage = 0;
        try {
            percentage = Integer.parseInt(val[0]);
        }
        catch (NumberFormatException ignored) {
        }
        int voltage = 0;
        try {
            voltage = Integer.parseInt(val[1]);
        }
        catch (NumberFormatException ignored) {
        }
        int currentmA = 0;
        try {
            currentmA = Integer.parseInt(val[2]);
        }
        catch (NumberFormatException ignored) {
        }
        float temperatureC = Lib3cUtils.parseFloatOrZero(val[3]);
        int plug = 0;
        try {
            plug = Integer.parseInt(val[4]);
        }
        catch (NumberFormatException ignored) {
        }
        // Percent is stored for the sending node even when the extra fields are absent.
        nodePercents.put(messageEvent.getSourceNodeId(), percentage);
        // Needs at least 12 fields, index 10 being the node temperature and 11 the level; with 5
        // to 11 fields the previously stored level and temperature are kept.
        if (val.length > 11) {
            int batterylevel = 0;
            try {
                batterylevel = Integer.parseInt(val[11]);
            }
            catch (NumberFormatException ignored) {
            }
            nodeLevels.put(messageEvent.getSourceNodeId(), batterylevel);
            nodeTemperatures.put(messageEvent.getSourceNodeId(), Lib3cUtils.parseFloatOrZero(val[10]));
        }

        // convert battery state to string
        StringBuilder string = new StringBuilder().append(percentage).append("%, ");
        string.append(currentmA).append("mA, ");
        string.append(voltage).append("mV, ");
        int unit = AppState.getTemperatureUnit(context);
        // Celsius prints the raw float; the other units work in tenths of a degree truncated
        // toward zero, so 31.56 becomes 315 before conversion.
        switch (unit) {
            case 1:
                // Tenths of a degree go through MathUtils.mulDivAdd with 9, 5 and 320, and the
                // result is divided by 10 as a float.
                string.append((float) MathUtils.mulDivAdd((int) (temperatureC*10.0f), 9, 5, 320) / 10).append("°F");
                break;
            case 2:
                // Kelvin adds 2731 tenths: 31.5 gives 315 + 2731 = 3046, printed as 304.6.
                string.append((float) ((int) (temperatureC*10.0f)+ 2731)/ 10).append("°K");
                break;
            // Unit 0 and any unknown unit fall back to Celsius.
            case 0:
            default:
                string.append(temperatureC).append("°C");
                break;
        }

        // get the icon
        int icon = 0;
        // Percent is clamped to 0..100 before indexing, so -5 uses entry 0 and 120 entry 100; an
        // unparsable plug field counts as 0 and picks the non-charging set.
        if (plug == 0) {
            icon = levelIcons[Math.max(0, Math.min(percentage, levelIcons.length - 1))];
        }
        else {
            icon = levelIconsCharging[Math.max(0, Math.min(percentage, levelIconsCharging.length - 1))];
        }

        // show the notification
        new BatteryNotificationTask(context, messageEvent, icon, string).start();
    }

    /**
     * Per-node buffers of log lines received between the start and end markers.
     */
    public static final HashMap<String, ArrayList<String>> logLines = new HashMap<>();

    /**
     * The log lines buffered for one node, kept across service instances.
     */
    public static ArrayList<String> getLogLines(String nodeId) {
        // Creates the list on first request so callers never get null; the map lock covers the
        // lookup and insertion.
        synchronized (logLines) {
            ArrayList<String> lines = logLines.get(nodeId);
            if (lines == null) {
                lines = new ArrayList<String>();
                logLines.put(nodeId, lines);
            }
            return lines;
        }
    }

    /**
     * Capability changes are received but not acted on.
     */
    @Override
    public final void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        // Paths are matched in order: any path starting with the watch prefix, then the exact log
        // and state paths; other paths are ignored.
        if (messageEvent.getPath().startsWith("/ccc-bw-watch")) {
            Context context = getApplicationContext();
            // watch trigger received
            String action = messageEvent.getPath().substring(14);
            // substring(14) drops the 13-character prefix plus the following character, so
            // "/ccc-bw-watch/42/x" leaves "42/x", pos is 2 and the id text is "42"; without a
            // further slash nothing is opened or shown.
            int pos = action.indexOf("/");
            if (pos != -1) {
                String watchIdStr = action.substring(0, pos);
                Watch watch = null;
                // The store is opened per trigger and released by close2 at the end of this
                // branch, after the update and the notification.
                RefCountedDatabase batteryStore = new BatteryStore(context, 5);
                try {
                    long id = Long.parseLong(watchIdStr);
                    SQLiteDatabase db = batteryStore.getDatabase();
                    // A non-numeric id throws NumberFormatException, caught below together with
                    // query errors, leaving watch null so nothing is shown.
                    Cursor cursor = db.query("watch", null, "id = " + id, null, null, null, "priority");
                    if (cursor != null) {
                        // Rows come ordered by priority and each one replaces watch, so if several
                        // rows match the last one wins. Column 3 holds the text the Watch is built
                        // from; columns 0, 1, 2 and 4 are id, priority, flags and last trigger.
                        if (cursor.moveToFirst()) {
                            do {
                                watch = new Watch(cursor.getString(3));
                                watch.id = cursor.getLong(0);
                                watch.priority = cursor.getInt(1);
                                watch.flags = cursor.getInt(2);
                                // last_trigger is stored in seconds and multiplied by 1000 for
                                // Date's milliseconds.
                                watch.lastTrigger = new Date(1000 * cursor.getLong(4));
                            }
                            while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
                catch (Exception e) {
                    Log.w("3c.watcher", "Failed to get watches", e);
                }

                // No matching row, or a failed read, means no notification.
                if (watch != null) {
                    long watchId = watch.id;
                    Date current = new Date();
                    // The trigger time is written back in whole seconds, matching how column 4 is
                    // read; a failed update is logged and the alert still goes out.
                    if (watchId != -1) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("last_trigger", current.getTime() / 1000);
                            SQLiteDatabase db = batteryStore.getDatabase();
                            db.update("watch", values, "id = " + watchId, null);
                        }
                        catch (Exception e) {
                            Log.w("3c.watcher", "Failed to update watch " + watchId + " trigger " + current, e);
                        }
                    }

                    // The sender's display name replaces the app name only when a connected node's
                    // id matches the source; lookup failures keep the app name.
                    String nodeDisplayName = getString(R.string.app_name);
                    try {
                        for (Node node : bw_application.getConnectedWatches(context)) {
                            if (node.getId().equals(messageEvent.getSourceNodeId())) {
                                nodeDisplayName = node.getDisplayName();
                                break;
                            }
                        }
                    }
                    catch (Exception ignored) {
                    }
                    // The alert settings drive sound, lights, vibration and insistence; the
                    // condition's summary becomes the body text and, on API 26 and later, the
                    // channel.
                    AlertSettings alert = watch.alert;
                    lib3c_condition condition = watch.condition;

                    // send a notification
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.drawable.ic_action_person)
                            .setOnlyAlertOnce(true)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(nodeDisplayName)
                            .setContentText(condition.getSummary(context));

                    // Tapping opens the main shortcut's activity; request code 1 with
                    // FLAG_UPDATE_CURRENT makes each alert refresh the same PendingIntent, and
                    // FLAG_IMMUTABLE is required from API 31.
                    builder.setContentIntent(PendingIntent.getActivity(context, 1,
                            ActivityHelper.prepareIntent(context, ActivityHelper.shortcutToIntent(ActivityHelper.getInstance().getShortcutForMain())),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                    // An empty or null ringtone leaves the builder without an explicit sound.
                    String ringtone = alert.ringtone;
                    if (ringtone != null && ringtone.length() != 0)
                        builder.setSound(Uri.parse(alert.ringtone));
                    // Lights blink red, 250 ms on and 250 ms off.
                    if (alert.lights)
                        builder.setLights(Color.RED, 250, 250);

                    // Vibration uses the default pattern unless the companion branch below sets
                    // its own.
                    boolean vibrate = alert.vibrate;
                    if  (vibrate)
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // notification channels only exist on API 26+
                        String channelId = String.valueOf(condition.getSummary(context).hashCode());
                        NotificationManager notificationChannelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The channel id is the decimal hash code of the summary text, so each
                        // distinct summary gets its own channel, created once and reused
                        // afterwards; two summaries with equal hash codes share one. On these
                        // releases the system takes sound, lights and vibration from the channel
                        // rather than from the builder.
                        if (notificationChannelManager != null && notificationChannelManager.getNotificationChannel(channelId) == null) {
                            NotificationChannelHelper.init();
                            NotificationChannel channel = NotificationChannelHelper.createChannel(channelId, condition.getSummary(context));
                            channel.setDescription(context.getString(R.string.notification_channel_alarms));
                            NotificationChannelHelper.prepareChannel(channel);
                            NotificationChannelHelper.adjustChannel(channel);
                            NotificationChannelHelper.finalizeChannel(channel);
                            // Register the channel with the system
                            notificationChannelManager.createNotificationChannel(channel);
                        }
                        // Using the channel id as group also groups alerts by summary.
                        builder.setChannelId(channelId);
                        builder.setGroup(channelId);
                    }

                    // if we are the android wear companion app
                    if (context.getPackageName().equals("ccc71.bw")) {
                        // Package ccc71.bw gets a bridged, dismissable notification with all
                        // defaults and a custom vibration pattern.
                        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setBridgeTag("bridge");
                        builder.setLocalOnly(false);
                        builder.setOngoing(false);
                        // DEFAULT_ALL replaces the earlier vibrate-only default.
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        // Pattern: wait 0 ms, vibrate 1000 ms, pause 50 ms, vibrate 2000 ms.
                        builder.setVibrate(new long[] { 0L, 1000L, 50L, 2000L });
                        builder.extend(wearableExtender);
                    }

                    Notification notification = builder.build();
                    // Applied to the built object, so vibration stays in its defaults whichever
                    // setDefaults call ran last.
                    if (vibrate)
                        notification.defaults |= Notification.DEFAULT_VIBRATE;

                    // FLAG_INSISTENT repeats the sound until the user responds or the notification
                    // is cancelled.
                    if (alert.insistent) {
                        notification.flags |= Notification.FLAG_INSISTENT;
                    }

                    // Get an instance of the NotificationManager service
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotifyMgr != null) {
                        // The fixed id 10 makes each new watch alert replace the previous one,
                        // whatever watch or node it came from.
                        mNotifyMgr.notify(10, notification);
                    }
                }
                // Runs whether or not a watch was found, once the store was opened for this
                // trigger.
                batteryStore.close2();
            }
        }
        else if (messageEvent.getPath().equals("/ccc-bw-logs")) {
            // Log transfer per node: "start" clears the buffer, "end" writes it, and any other
            // payload is appended as one line. Example: start, "a", "b", end writes "a\nb\n".
            String lines = new String(messageEvent.getData());
            if ("start".equals(lines)) {
                // clear list
                getLogLines(messageEvent.getSourceNodeId()).clear();
            }
            else if ("end".equals(lines)) {
                // write to file
                StringBuilder events = new StringBuilder();
                // The buffer is not cleared after writing; the next start clears it.
                for (String line : getLogLines(messageEvent.getSourceNodeId())) {
                    events.append(line).append("\n");
                }
                // Target is the data directory plus /support/logcat_ and the node id with .txt,
                // written through lib3c_root.writeFile.
                String fileName = Strings.newBuilder(AppState.getDataDirectory(getApplicationContext()), "/support/logcat_").append(messageEvent.getSourceNodeId()).append(".txt").toString();
                lib3c_root.writeFile(events.toString(), fileName);
                // Cleared once the write call returns.
                lib3c_app_settings.logs_in_progress = false;
            }
            else {
                getLogLines(messageEvent.getSourceNodeId()).add(lines);
            }
        }
        else if (messageEvent.getPath().equals("/ccc-bw-state")) {
            Context context = getApplicationContext();
            // lastEvent is kept even when showBatteryNotification returns early at its gates.
            lastEvent = messageEvent;
            showBatteryNotification(context, messageEvent);
        }
    }
}
