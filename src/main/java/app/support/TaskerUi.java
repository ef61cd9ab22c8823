/*
 * Logs the schedule's summary. When the task names a profile (profileId other than -1) that is
 * marked active, it also starts lib3c_profile_service with that profile id as an extra; otherwise
 * it only logs.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lib3c.profiles.lib3c_profile_service;

/**
 * App-specific runner of a due schedule, loaded by name (lib3c.ui.lib3c_tasker). This default has
 * no backup, boost or clean-up to run: it only switches to the schedule's profile.
 */
public class TaskerUi {
    public TaskerUi() {
    }

    public void runTask(Context context, ScheduledTask task) {
        Log.i("3c.tasker", "Running schedule: " + task.buildSummary(context));
        if (task.profileId != -1 && task.profileActive) {
            Intent intent = new Intent(context, lib3c_profile_service.class);
            intent.setAction("lib3c_profile_service");
            intent.putExtra("ccc71.at.profile.id", task.profileId);
            context.startService(intent);
        }
    }
}
