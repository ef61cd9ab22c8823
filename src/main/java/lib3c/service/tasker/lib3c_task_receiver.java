/*
 * Merges the schedules named in the broadcast's string-array extra into one ScheduledTask and runs
 * it. Each name after the first is parsed into its own ScheduledTask, which is folded into the
 * first one. The merged task runs only when at least one action field is set. It is then either
 * saved to the schedule table or handed to a tasker class loaded by name. A MaintenanceTask is
 * created at the end whether or not anything ran.
 */
package lib3c.service.tasker;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.support.MaintenanceTask;
import app.support.BatteryStore;
import app.support.ScheduledTask;
import app.support.TaskerUi;

import java.util.Date;

import lib3c.lib3c_root;

/**
 * Broadcast receiver running the schedules passed in the "ccc71.at.schedules" extra,
 * merged into a single task.
 */

public class lib3c_task_receiver extends BroadcastReceiver {
	public static final int taskFlags = 0;

	/**
	 * BroadcastReceiver receiver method
	 * @param context the context to use
	 * @param intent the intent information for the broadcast
	 */
    @Override
    public final void onReceive(final Context context, Intent intent) {
    	// Runs before the getRootMode check further down.
    	lib3c_root.init(context);
    	
        // When the extra is missing or empty, nothing is merged or run, but MaintenanceTask is
        // still created at the end.
        String [] task_names = intent.getStringArrayExtra("ccc71.at.schedules");
        if (task_names != null) {
        	int count = task_names.length;
        	if (count > 0) {
        		// Merge tasks
        		ScheduledTask task = new ScheduledTask(task_names[0]);
        		// Starting at index 1 folds each later schedule into the first; with a single name
        		// the loop body never runs and the first schedule is used as is.
        		for (int i = 1; i < count; i++) {
        			ScheduledTask task_detail = new ScheduledTask(task_names[i]);
        			// Backup names are joined with commas and empty ones are skipped, so names
        			// "a", "", "b" give "a,b"; an empty or null first name is simply replaced by
        			// the next one.
        			if (task.backupName == null || task.backupName.length() == 0) {
        				task.backupName = task_detail.backupName;
        			}
        			else if (task_detail.backupName != null && task_detail.backupName.length() != 0) {
        				task.backupName += "," + task_detail.backupName;
        			}
        			// Boolean flags combine with logical OR and the integer ones such as
        			// clearCache and boostApps with bitwise OR, so an action set in any schedule
        			// stays set in the merge.
        			task.backupEnabled |= task_detail.backupEnabled;
        			task.backupCallLog |= task_detail.backupCallLog;
        			task.backupContacts |= task_detail.backupContacts;
        			task.wifiEnabled |= task_detail.wifiEnabled;
        			task.backupCalendar |= task_detail.backupCalendar;
        			task.backupSms |= task_detail.backupSms;
        			task.boostApps |= task_detail.boostApps;
        			task.boostDbs |= task_detail.boostDbs;
        			task.cleanMemory |= task_detail.cleanMemory;
        			task.cleanSystem |= task_detail.cleanSystem;
        			task.trimPartitions |= task_detail.trimPartitions;
        			task.clearCache |= task_detail.clearCache;
        			task.clipboardClean |= task_detail.clipboardClean;
        			task.fullBackup |= task_detail.fullBackup;
        			task.runOnLock |= task_detail.runOnLock;
        			task.runOnWake |= task_detail.runOnWake;
        			task.runOnBoot |= task_detail.runOnBoot;
        			// The last schedule whose profileId is not -1 decides the profile.
        			if (task_detail.profileId != -1)
    					task.profileId = task_detail.profileId;
        			// Start schedules are joined with '|' and null ones are skipped; for example
        			// "x" then "y" gives "x|y".
        			if (task.startSchedule == null) {
        				task.startSchedule = task_detail.startSchedule;
        			}
        			else if (task_detail.startSchedule != null) {
        				task.startSchedule += "|" + task_detail.startSchedule;
        			}
        		}
                Log.w("3c.tasker", "Running merged at_task_schedule: " + task.buildSummary(context));
        		// backupUpdate, fixPermissions, fixOwners, skipCharging, includeAppData,
        		// includeMedia and reboot are not merged by the loop, so they come from the first
        		// schedule alone.
        		if (task.backupEnabled
            			|| task.backupUpdate
            			|| task.cleanMemory
            			|| task.cleanSystem
            			|| task.clearCache != 0
            			|| task.clipboardClean != 0
            			|| task.boostApps != 0
            			|| task.boostDbs != 0
            			|| task.backupCallLog
            			|| task.backupContacts
            			|| task.backupCalendar
            			|| task.wifiEnabled
            			|| task.backupSms
            			|| task.fixPermissions
            			|| task.fixOwners
            			|| task.trimPartitions != 0
            			|| task.skipCharging
            			|| task.includeAppData
            			|| task.includeMedia
            			|| task.profileId != -1 
            			|| task.reboot != 0
            			|| task.startSchedule != null
            			) {
	            	// With runOnBoot set and no root mode (0), the merged task is saved to the
	            	// schedule table rather than handed to the tasker class.
	            	if (task.runOnBoot && lib3c_root.getRootMode(context) == 0) {
	            		task.updatedTime = new Date().getTime();
						BatteryStore store = new BatteryStore(context, 4);
						// A lastRunTime of -1 adds a new row; any other value is used as the id of
						// the row whose schedule column is overwritten with task.toString().
						if (task.lastRunTime == -1) {
							store.addSchedule(task);
						}
						else {
							try {
								ContentValues values = new ContentValues();
								values.put("schedule", task.toString());
								store.getDatabase().update("schedule", values, "id = " + task.lastRunTime, null);
							}
							catch (Exception e) {
								Log.w("3c.tasker", "Failed to update schedule " + task);
								try {
									store.getDatabase().delete("schedule", "id = '" + task.lastRunTime + "'", null);
								}
								catch (Exception e2) {
									Log.e("3c.tasker", "Failed to delete schedule " + task);
								}
								store.addSchedule(task);
							}
								
						}
						store.close2();
	            	}
	            	else {
	                    TaskerUi tasker = null;
						try {
							// The tasker is loaded by class name through reflection; any failure
							// falls back to a plain TaskerUi, so the merged task still runs.
							tasker = (TaskerUi) Class.forName("lib3c.ui.lib3c_tasker").newInstance();
						} catch (Exception e) {
							Log.e("3c.tasker", "Failed to find tasker class", e);
							tasker = new TaskerUi();
						}
						tasker.runTask(context, task);
	            	}
            	}
            	else {
            		Log.w("3c.tasker", "lib3c_task_receiver - no task to run");
            	}
        	}
        }
        new MaintenanceTask(1, this, context);
    }
}
