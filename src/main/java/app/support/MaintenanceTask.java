/*
 * Runs one of several maintenance jobs, chosen by taskId, in run(). The owner and context fields
 * carry different types for each job, and run casts them, so callers must pair them with the
 * taskId. Job 0 copies the old battery history table into another database, then drops and
 * recreates the table and clears the shared record cache. Job 1 finds the earliest due schedules
 * and sets or cancels one wake-up alarm for the task receiver. Job 2 removes a favourite, and any
 * other id clears the hue cache.
 */
package app.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import lib3c.service.boot.lib3c_boot_receiver;
import lib3c.service.boot.lib3c_boot_service;
import lib3c.service.tasker.lib3c_task_receiver;

public final class MaintenanceTask extends BaseTask {
    /**
     * Type depends on taskId: BatteryHistoryDatabase for 0, Context for 1 and default, favorite
     * name String for 2.
     */
    public final Object context;

    /**
     * 0, 1 and 2 pick the migration, alarm and favourite jobs; every other value runs the default
     * branch.
     */
    public final int taskId;
    /**
     * WatchHistoryFragment for task 0, BrowseController for task 2; unused otherwise.
     */
    public final Object owner;

    /**
     * Always builds the battery history migration task (taskId 0).
     */
    public MaintenanceTask(WatchHistoryFragment view, BatteryHistoryDatabase base) {
        super(1, null);
        taskId = 0;
        this.owner = view;
        this.context = base;
    }

    /**
     * run casts owner and context to the types that taskId needs, so a mismatched pair throws a
     * ClassCastException when the task runs.
     */
    public MaintenanceTask(int taskId, Object owner, Object context) {
        super();
        this.taskId = taskId;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        Date date;
        switch (taskId) {
            case 0:
                // Migrate the battery history into the new schema
                BatteryHistoryDatabase base = new BatteryHistoryDatabase(((WatchHistoryFragment) this.owner).getHostContext());
                BatteryHistoryDatabase newBase = (BatteryHistoryDatabase) context;

                // Begin migrating records from the old schema to the new one
                Cursor cursor = base.getDatabase().query("battery_history", null, null, null, null, null, "timestamp");
                if (cursor != null) {
                    cursor.getCount();
                    if (cursor.moveToFirst()) {
                        do {
                            // Columns are read by position 0 to 9, so the old table must have the
                            // same column order as the create statement below: timestamp, percent,
                            // voltage, temperature, current, plugged, screen, percent2, current2,
                            // restart.
                            Date timestamp = new Date(cursor.getLong(0));
                            int percent = cursor.getInt(1);
                            int voltage = cursor.getInt(2);
                            int temperature = cursor.getInt(3);
                            int current = cursor.getInt(4);
                            int plugged = cursor.getInt(5);
                            // Only a stored 1 counts as screen on; any other value becomes false.
                            boolean screen = cursor.getInt(6) == 1;
                            int percent2 = cursor.getInt(7);
                            int current2 = cursor.getInt(8);
                            int restart = cursor.getInt(9);
                            newBase.recordBattery(timestamp, percent, voltage, temperature, current, plugged, screen, percent2, current2, restart);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } else {
                    // Control still goes on to the drop and recreate below.
                    Log.e("3c.app.battery", "Erro loading history, can't migrate old DB");
                }

                // Drop the old table and recreate a new schema
                base.getDatabase().execSQL("DROP TABLE battery_history;");
                // timestamp is the primary key, so each time holds only one row.
                base.getDatabase().execSQL("create table battery_history (timestamp long primary key, percent integer, voltage integer, temperature integer, current integer, plugged integer, screen integer, percent2 integer, current2 integer, restart integer);");

                // Clear the cache after migration
                synchronized (BatteryHistoryDatabase.cache) {
                    if (BatteryHistoryDatabase.records != null) {
                        BatteryHistoryDatabase.records.clear();
                    }
                }

                // close old database instances
                base.close2();
                newBase.close2();
                break;
            case 1:
                // Register or unregister lib3c_task_receiver based on the schedules

                // Get the context from the argument and filter appropriate schedules
                Context context0 = ((Context) context).getApplicationContext();
                int flags = lib3c_task_receiver.taskFlags;
                Context context = context0.getApplicationContext();
                // The store is opened once and read twice through getSchedules, then closed after
                // the second loop.
                BatteryStore store = new BatteryStore(context, 4);

                ArrayList<ScheduledTask> listValid = new ArrayList<>();
                date = new Date();
                // Trace: schedules A due 10:00, B due 09:00 and C due 09:00 give [A], then [B]
                // because B is earlier, then [B, C] because C is equal. The starting value of date
                // only counts once the list is not empty.
                for (ScheduledTask schedule : store.getSchedules()) {
                    // Schedule types 1 and 5 and disabled schedules are never alarm candidates.
                    if (schedule.scheduleType == 1) continue;
                    if (!schedule.enabled) continue;
                    if (schedule.scheduleType == 5) continue;

                    // Keeps every schedule sharing the earliest next run date, so tasks due at the
                    // same moment fire in one broadcast.
                    if (listValid.size() == 0 && schedule.nextRunDate() != null) {
                        date = schedule.nextRunDate();
                        listValid.add(schedule);
                    } else if (schedule.nextRunDate() != null && schedule.nextRunDate().before(date)) {
                        listValid.clear();
                        date = schedule.nextRunDate();
                        listValid.add(schedule);
                    } else if (schedule.nextRunDate() != null && schedule.nextRunDate().equals(date)) {
                        date = schedule.nextRunDate();
                        listValid.add(schedule);
                    }
                }

                // Get the schedule names
                String[] schedule_names = new String[listValid.size()];
                int i = 0;
                for (ScheduledTask schedule : listValid) {
                    schedule_names[i++] = schedule.toString();
                }

                // Get the next valid schedule
                ScheduledTask sched = null;
                // Only the first eligible schedule with a run date may set sched while it is null;
                // the seed value of date does not limit it.
                date = new Date();
                for (ScheduledTask schedule : store.getSchedules()) {
                    if (schedule.scheduleType == 1) continue;
                    if (!schedule.enabled) continue;
                    if (schedule.scheduleType == 5) continue;

                    // The first eligible schedule with a next run date seeds sched; later ones
                    // replace it only if due strictly earlier.
                    if (schedule.nextRunDate() != null && (sched == null || schedule.nextRunDate().before(date))) {
                        sched = schedule;
                        date = schedule.nextRunDate();
                    }
                }
                store.close2();

                // Disable the lib3c boot receiver
                lib3c_boot_service.loadBootHandler().getClass();
                ComponentName receiver2 = new ComponentName(context, new lib3c_boot_receiver().getClass());
                // The boot receiver is disabled on every run, whether or not an alarm is set.
                context.getPackageManager().setComponentEnabledSetting(receiver2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                // If there are no valid schedules, cancel the broadcast
                if (sched == null) {
                    // Cancel broadcasts
                    Context context2 = context.getApplicationContext();
                    // Request code 1 and the same receiver component match the alarm's
                    // PendingIntent, so cancel reaches it regardless of extras.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context2, 1, new Intent(context2, lib3c_task_receiver.class), PendingIntent.FLAG_IMMUTABLE	);
                    AlarmManager alarmManager = (AlarmManager) context2.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    Log.w("3c.tasker", "UNregistered lib3c_task_receiver");
                } else {  // Set up broadcasts
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent, so the receiver gets the latest schedule names.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, lib3c_task_receiver.class).putExtra("ccc71.at.schedules", schedule_names).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager2 != null) {
                        // One alarm at the earliest run time; RTC_WAKEUP wakes the device at that
                        // wall-clock time.
                        alarmManager2.set(AlarmManager.RTC_WAKEUP, sched.nextRunDate().getTime(), pendingIntent);
                        // The length is the number of schedules that share the earliest run time.
                        if (schedule_names.length > 0) {
                            // Rebuilds a ScheduledTask from its toString output, so that string
                            // must be accepted by the String constructor.
                            Log.w("3c.tasker", "Registered lib3c_task_receiver @ " + sched.formatNextRun() + " for " + schedule_names.length + " individual tasks: " + sched.buildSummary(context) + " first: " + new ScheduledTask(schedule_names[0]).buildSummary(context));
                        } else {
                            Log.e("3c.tasker", "Registered lib3c_task_receiver @ " + sched.formatNextRun() + " for no tasks!!!");
                        }
                    }
                }
                break;
            case 2:
                // The favourites database is opened with the controller's context, and the context
                // field holds the favourite's name.
                FavoritesDb db2 = new FavoritesDb(((BrowseController) this.owner).context, 0);
                db2.removeFavorite((String) this.context);
                break;
            default:
                // Any taskId above 2 clears the hue cache for the given Context.
                HueDrawables.clearHueCache((Context) this.context);
                break;
        }
    }
}
