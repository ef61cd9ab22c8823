/*
 * Runs one of several background jobs selected by taskId. The jobs are: pruning battery history
 * and markers older than a year, rebuilding charge totals for the current battery from recorded
 * history, application startup (language, crash handler, theme, shortcut service), closing a
 * database, saving translations, capturing logcat to a file, refreshing the shortcut service's
 * foreground notification, and recycling cached icon bitmaps. Each constructor records taskId and
 * payload, and run() switches on taskId and casts payload and the inherited value to the types its
 * branch needs. The branches return nothing and work through static state in AppState and
 * lib3c_shortcut_service.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ServiceCompat;

import ccc71.bw.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import lib3c.application.lib3c_application;
import lib3c.lib3c_root;
import lib3c.ui.settings.activities.lib3c_translate;
import lib3c.ui.settings.activities.lib3c_versioning;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;

public final class BackgroundTask extends BaseTask {
    /**
     * Selects the branch of run(): values 0 to 6 each have a case, and any other value falls
     * through to the bitmap-cache cleanup.
     */
    public final int taskId;
    /**
     * Branch-specific object: a RefreshListener for 0, the application for 2, a database for 3,
     * the translate activity for 4, the help fragment for 5, the shortcut service for 6 and an
     * IconCache for the default; branch 1 ignores it.
     */
    public final Object payload;

    public BackgroundTask(int id, Object payload, Object metadata) {
        super(1, metadata);
        this.taskId = id;
        this.payload = payload;
    }

    public BackgroundTask(Object payload, int id) {
        super();
        this.taskId = id;
        this.payload = payload;
    }

    /**
     * Startup constructor, which always selects taskId 2 with the application as payload.
     */
    public BackgroundTask(lib3c_application app) {
        super(10, null);
        this.taskId = 2;
        this.payload = app;
    }

    @Override
    public final void run() {
        // Inherited value from BaseTask, which branch 0 casts to a Context, branch 4 to an
        // Object[] pair and the default branch to a HashMap.
        Object param = super.value;
        FileOutputStream outputStream = null;
        BufferedWriter writer = null;
        switch (taskId) {
            case 0: {
                Context context = (Context) param;
                if (context != null) {
                    // The cutoff is the current time minus 365 days, and history and marker rows
                    // stamped before it are deleted.
                    Calendar endOfPeriod = Calendar.getInstance(Locale.getDefault());
                    endOfPeriod.add(Calendar.DAY_OF_YEAR, -365);
                    long endTime = endOfPeriod.getTimeInMillis();
                    // Reaches the history fragment through two target links: the listener's target
                    // is a BatteryTask whose target is the fragment. A null reader there skips all
                    // pruning.
                    BatteryTask batteryTask = (BatteryTask) ((RefreshListener) payload).target;
                    HistoryTabFragment fragment = (HistoryTabFragment) batteryTask.target;
                    if (fragment.historyReader != null) {
                        RefCountedDatabase historyStore = fragment.historyReader;
                        try {
                            int rowsDeleted = historyStore.getDatabase().delete("battery_history", "timestamp < " + endTime, null);
                            if (rowsDeleted != 0)
                                Log.w("3c.app.battery", "Regulating battery history: removed " + rowsDeleted + " records");
                            // Markers are pruned only when the history delete removed at least one
                            // row, and a failure there also skips the markers.
                            if (rowsDeleted == 0)
                                return;
                        } catch (Exception e) {
                            Log.e("3c.app.battery", "Error regulating battery history", e);
                            return;
                        }
                        // A second BatteryStore, created with 2, is used for the markers table and
                        // is closed whether or not the delete succeeds.
                        BatteryStore store2 = new BatteryStore(context, 2);
                        try {
                            int rowsDeleted = store2.getDatabase().delete("markers", "position < " + endTime, null);
                            if (rowsDeleted != 0)
                                Log.w("3c.app.battery", "Regulating marker history: removed " + rowsDeleted + " records");
                        } catch (Exception e) {
                            Log.e("3c.app.battery", "Error regulating marker history", e);
                        }
                        store2.close2();
                    }
                }
                return;
            }
            case 1: {
                BatteryStore storageHelper = new BatteryStore(lib3c_root.getContext(), 0);
                // Totals are rebuilt only when at most one battery is stored; otherwise the store
                // is just closed.
                if (storageHelper.getBatteryCount() <= 1) {
                    BatteryHistoryDatabase dbClient = new BatteryHistoryDatabase(lib3c_root.getContext());
                    long rateTotal = 0;
                    long dropCount = 0;
                    long drainTotal = 0;
                    long previousTimestamp = -1;
                    byte previousStatus = -1;
                    long timestamp = 0;
                    long currentTime = new Date().getTime();
                    int previousLevel = -1;
                    // Reads history in pages of up to 500 records and moves the start to the
                    // newest record time seen. It stops when a page is empty or the start reaches
                    // the time captured before the loop.
                    while (timestamp < currentTime) {
                        ArrayList<BatteryRecord> history = dbClient.loadHistory(timestamp, currentTime, 500, false, false);
                        if (history.size() == 0)
                            break;
                        for (BatteryRecord rec : history) {
                            if (rec.date.getTime() > timestamp)
                                timestamp = rec.date.getTime();
                            // Same plug status as the previous record: while plugged with positive
                            // current, adds the current scaled by the gap since the previous
                            // record.
                            if (previousStatus == rec.plugged && previousStatus != -1) {
                                if (rec.plugged != 0 && rec.current > 0 && rec.date.getTime() != previousTimestamp) {
                                    // The gap is in whole seconds, and 3600 / gap is the number of
                                    // such gaps per hour. A 60 s gap gives 60, so a current of
                                    // 1200 adds 1200 / 60 = 20. Gaps over an hour make the divisor
                                    // 0 and sub-second gaps make the gap 0, and both are skipped.
                                    long diff = (rec.date.getTime() - previousTimestamp) / 1000;
                                    if (diff != 0) {
                                        long time = 3600 / diff;
                                        if (time > 0)
                                            rateTotal += rec.current / time;
                                    }
                                }
                            } else if (rec.plugged == 0 && previousStatus != -1) {
                                if (rec.current > 0) {
                                    long diff = (rec.date.getTime() - previousTimestamp) / 1000;
                                    if (diff != 0) {
                                        long time = 3600 / diff;
                                        if (time > 0)
                                            rateTotal += rec.current / time;
                                    }
                                }
                                // drainTotal adds a level rise only when a level was saved, while
                                // dropCount counts any rise, including one against the initial -1.
                                // Example: saved level 40 and record level 55 add 15 and 1.
                                if (previousLevel != -1 && rec.level > previousLevel)
                                    drainTotal += rec.level - previousLevel;
                                if (rec.level > previousLevel)
                                    dropCount += 1;
                            } else {
                                // Reached for the first record or a change into a non-zero plug
                                // status; only the level is saved, as the baseline for the next
                                // change to unplugged.
                                previousLevel = rec.level;
                            }
                            // Status and time are updated for every record, so each interval is
                            // measured from the record just before it.
                            previousStatus = rec.plugged;
                            if (rec.date != null)
                                previousTimestamp = rec.date.getTime();
                        }
                    }
                    dbClient.close2();
                    // Totals go to the battery whose id is stored under currentBattery. With no id
                    // stored, a new battery named from battery_stock_name is added, and its id
                    // after addBattery is saved to that preference.
                    int lastBatteryId = AppState.getPrefs().getInt("currentBattery", -1);
                    Battery lastBattery;
                    if (lastBatteryId == -1) {
                        lastBattery = new Battery();
                        lastBattery.name = lib3c_root.getContext().getString(R.string.battery_stock_name);
                    } else {
                        lastBattery = storageHelper.getBattery(lastBatteryId);
                    }
                    lastBattery.totalCycles = dropCount;
                    lastBattery.totalMah = rateTotal;
                    lastBattery.totalPercent = drainTotal;
                    if (lastBatteryId == -1) {
                        storageHelper.addBattery(lastBattery);
                        lastBatteryId = lastBattery.id;
                        PrefsEditor editor = AppState.editor();
                        editor.putInt("currentBattery", lastBatteryId);
                        AppState.applyEditor(editor);
                    } else {
                        storageHelper.updateBattery(lastBattery);
                    }
                }
                storageHelper.close2();
                return;
            }
            case 2: {
                // Startup order: language first, then crash-log folder, crash handler, theme and
                // shortcut service, ending with ContextChecks.check.
                lib3c_application app = (lib3c_application) payload;
                Context ctx = app.getApplicationContext();
                // Falls back to the application itself when it has no application context.
                if (ctx == null) ctx = app;
                app.language = AppState.loadLanguage(ctx, app.getResources().getConfiguration());
                // Crash reports go to support/crash_reports.txt under the data directory, and a
                // failure to create the folder is only logged.
                AppState.logFilePath = AppState.getDataDirectory(ctx) + "support/crash_reports.txt";
                try {
                    File file = new File(AppState.logFilePath);
                    File logDir = file.getParentFile();
                    if (!logDir.exists() && !logDir.mkdirs())
                        Log.e("3c.lib", "Failed to create directory structure for crash file");
                } catch (Throwable error) {
                    Log.e("3c.lib", "Failed to create path to crash file", error);
                }
                // Installed only while AppState.crashHandler is null. The previous default handler
                // is kept in AppState.defaultHandler before being replaced, and the version name
                // labels the log session, or "undefined" when the package lookup fails.
                if (AppState.crashHandler == null) {
                    Log.w("3c.lib", "Loading exception handler onto file " + AppState.logFilePath);
                    AppState.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    try {
                        AppState.logSessionName = lib3c_root.getContext().getPackageManager().getPackageInfo(lib3c_root.getContext().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException error) {
                        AppState.logSessionName = "undefined";
                    }
                    AppState.crashHandler = new CrashHandler();
                    Thread.setDefaultUncaughtExceptionHandler(AppState.crashHandler);
                }
                String useTheme = lib3c_root.rootTag;
                ActivityHelper.load(ctx);
                // The same theme id is applied to the application, its application context, its
                // base context and lib3c_root's context.
                int themeId = ActivityHelper.getThemeId();
                app.setTheme(themeId);
                if (ctx != app) {
                    ctx.setTheme(themeId);
                }
                app.getBaseContext().setTheme(themeId);
                lib3c_root.getContext().setTheme(themeId);
                // The shortcut service is started only when a notification shortcut is configured,
                // meaning a value other than -1.
                if (AppState.getNotificationShortcut(ctx) != -1) {
                    Intent intent = new Intent(ctx, lib3c_shortcut_service.class);
                    Lib3cUtils.startServiceCompat(ctx, intent);
                }
                ContextChecks.check(app);
                return;
            }
            case 3: {
                RefCountedDatabase connection = (RefCountedDatabase) payload;
                connection.close2();
                return;
            }
            case 4: {
                // Value holds two parallel arrays, keys at index 0 and texts at index 1.
                // texts.length bounds the loop, so a shorter keys array throws, and the exception
                // is caught and logged.
                Object[] dataSet = (Object[]) param;
                String[] keys = (String[]) dataSet[0];
                String[] texts = (String[]) dataSet[1];
                lib3c_translate activity = (lib3c_translate) payload;
                // The file name carries language and country, so a French-France locale writes
                // translations.txt.fr-FR.txt in the app data directory.
                String destPath = activity.getApplicationInfo().dataDir + "/translations.txt." + activity.locale.getLanguage() + "-" + activity.locale.getCountry() + ".txt";
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destPath), StandardCharsets.UTF_8), 8192);
                    // A header line records the installed version, followed by one key:text line
                    // per entry.
                    writer.write("version:" + lib3c_versioning.getInstalledVersion() + "\n");
                    int len = texts.length;
                    int i = 0;
                    while (i < len) {
                        writer.write(keys[i]);
                        writer.write(":");
                        // En dashes become hyphens, three dots become an ellipsis, and newlines
                        // are written as backslash-n so every entry stays on one line.
                        String val = texts[i].replace("\u2013", "-");
                        val = val.replace("...", "\u2026");
                        val = val.replace("\n", "\\n");
                        writer.write(val);
                        writer.write("\n");
                        i++;
                    }
                } catch (Exception error) {
                    Log.e("3c.ui", "Failed to save translation", error);
                } finally {
                    // Closing in finally releases the file even after a failed write; errors from
                    // close are ignored.
                    if (writer != null)
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                }
                return;
            }
            case 5: {
                lib3c_help_fragment helpFragment = (lib3c_help_fragment) payload;
                String path = AppState.getDataDirectory(helpFragment.getActivity());
                path += "/support/debug.txt";
                try {
                    // Runs logcat with -P and this process's id, and waits for it to exit before
                    // the capture starts.
                    ContextChecks.exec(Lib3cUtils.findBinaryInPath("logcat") + " -P '" + android.os.Process.myPid() + "'").waitFor();
                    String cmd = Lib3cUtils.findBinaryInPath("logcat") + " -v time";
                    // The capture process is kept in AppState.pendingRequest, which the error log
                    // reports.
                    AppState.pendingRequest = ContextChecks.exec(cmd);
                    // The capture process's output stream is copied to debug.txt in 1 KB chunks
                    // until read returns -1.
                    InputStream in = (InputStream) AppState.pendingRequest.output;
                    outputStream = new FileOutputStream(path);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    in.close();
                } catch (IOException error) {
                    Log.e("3c.ui", "Failed to start debug process " + AppState.pendingRequest, error);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return;
            }
            case 6: {
                lib3c_shortcut_service service = (lib3c_shortcut_service) payload;
                int oldShortcutId = lib3c_shortcut_service.notificationId;
                // The configured shortcut is also stored in shortcutState. A value of -1 tears
                // down any posted notification and stops the service.
                int shortcutId = AppState.getNotificationShortcut(service);
                lib3c_shortcut_service.shortcutState = shortcutId;
                if (shortcutId == -1) {
                    // Foreground is left and the old notification cancelled only if one was
                    // posted, as tracked by notificationId.
                    if (lib3c_shortcut_service.notificationId != -1) {
                        service.stopForeground(true);
                        NotificationManager mgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (mgr != null)
                            mgr.cancel(lib3c_shortcut_service.notificationId);
                    }
                    service.stopSelf();
                } else {
                    ActivityHelper.load(service);
                    ActivityEntry activity = ActivityHelper.getEntry(shortcutId);
                    // Hiding applies only below SDK 26 and only when the hidden-notification
                    // preference is set.
                    boolean noNotification = !Lib3cUtils.isSdkAtLeast(26) && AppState.getPrefs().getBoolean(service.getString(R.string.PREFSKEY_NOTIF_HIDDEN), false);
                    // Any existing notification is removed before the new one is built.
                    if (lib3c_shortcut_service.notificationId != -1) {
                        Log.d("3c.ui", "Removing old shortcut notification");
                        service.stopForeground(true);
                        NotificationManager mgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (mgr != null)
                            mgr.cancel(lib3c_shortcut_service.notificationId);
                    }
                    // Uses the entry's notification icon, or its regular icon when that is 0; the
                    // id's sign is flipped when hiding is on.
                    int icon = activity.notificationIcon;
                    if (icon == 0) {
                        icon = activity.icon;
                        if (noNotification)
                            icon = -icon;
                    } else {
                        if (noNotification)
                            icon = -icon;
                    }
                    String title = null;
                    // The title is the app name only below SDK 24; newer versions pass null.
                    if (Build.VERSION.SDK_INT < 24) {
                        title = service.getString(R.string.app_name);
                    }
                    int color = activity.color;
                    String label = activity.label;
                    int priority = 0;
                    // Hidden notifications get minimum priority, and others keep 0.
                    if (noNotification) {
                        priority = Notification.PRIORITY_MIN;
                    }
                    Notification notif = NotificationBuilder.build(service, label, title, icon, color, priority, false);
                    try {
                        // On SDK 24 and up the previous foreground state is detached first, and
                        // SDK 34 and up also passes the special-use service type.
                        if (Lib3cUtils.isSdkAtLeast(24)) {
                            ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_DETACH);
                        }
                        if (Lib3cUtils.isSdkAtLeast(34)) {
                            // notificationId is set to 10101 before starting so later runs can
                            // cancel it, and any exception resets it to -1.
                            lib3c_shortcut_service.notificationId = 10101;
                            service.startForeground(10101, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                        } else {
                            lib3c_shortcut_service.notificationId = 10101;
                            service.startForeground(10101, notif);
                        }
                    } catch (Exception ignored) {
                        // no foreground notification is shown
                        lib3c_shortcut_service.notificationId = -1;
                    }
                }
                return;
            }
            default: {
                HashMap<String, BitmapDrawable> cache = (HashMap<String, BitmapDrawable>) param;
                // An empty cache skips straight to the System.gc() call.
                if (cache.size() != 0) {
                    Iterator<BitmapDrawable> iter = cache.values().iterator();
                    while (iter.hasNext()) {
                        BitmapDrawable drawable = iter.next();
                        if (drawable == null) continue;
                        // Clearing the callback drops the drawable's link to any view before its
                        // bitmap is recycled.
                        drawable.setCallback(null);
                        Bitmap bitmap = drawable.getBitmap();
                        if (bitmap == null) continue;
                        IconCache cacheManager = (IconCache) payload;
                        Context ctx = cacheManager.context;
                        if (!bitmap.isRecycled()) {
                            // The default activity icon is fetched only once and shared through
                            // AppState.
                            if (AppState.defaultDrawable == null) {
                                PackageManager pm = ctx.getPackageManager();
                                AppState.defaultDrawable = pm.getDefaultActivityIcon();
                            }
                            Drawable defaultIcon = AppState.defaultDrawable;
                            // The shared default activity icon must never be recycled
                            if (!(defaultIcon instanceof BitmapDrawable) || bitmap != ((BitmapDrawable) defaultIcon).getBitmap())
                                bitmap.recycle();
                        }
                    }
                    // The map is emptied after all bitmaps are handled, so no entry refers to a
                    // recycled bitmap.
                    cache.clear();
                }
                // Garbage collection is requested on every run of this branch, even with an empty
                // cache.
                System.gc();
                return;
            }
        }
    }
}
