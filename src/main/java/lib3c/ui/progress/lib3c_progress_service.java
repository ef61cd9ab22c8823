/*
 * Keeps a shared list of running task progress records and one foreground service that shows the
 * newest record in a notification. addTask appends a record, then either starts the service or
 * asks the running instance to refresh. removeTask and update both end in refresh. refresh reads
 * the last record and the task count under the list's lock and hands them to UiTask. When refresh
 * finds the list empty, the service leaves the foreground and stops itself. onDestroy clears the
 * static reference, so the next addTask starts a new service.
 */
package lib3c.ui.progress;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import app.support.Lib3cUtils;
import app.support.ProgressInfo;
import app.support.UiTask;

/**
 * Foreground service showing the progress notification of the running AsyncTaskBase tasks (the
 * latest one, with the count when several run). It stops when the last task ends.
 */
public class lib3c_progress_service extends Service {
    /**
     * Shared across threads, so every read and write locks on the list itself. Order matters: the
     * last element is the one the notification shows.
     */
    public static final ArrayList<ProgressInfo> tasks = new ArrayList<>();
    // the service showing the notification, null when not running
    public static lib3c_progress_service running = null;

    /**
     * Shows a starting task, in lib3c_ui_progress_service when started from an activity.
     */
    public static void addTask(Context context, ProgressInfo info, boolean fromUi) {
        synchronized (tasks) {
            tasks.add(info);
        }
        // A start happens only while no instance has run onCreate. The new instance refreshes from
        // onStartCommand, so the task just added is already in the list when it is read.
        if (running == null) {
            Intent intent = new Intent(context, fromUi ? lib3c_ui_progress_service.class : lib3c_progress_service.class);
            Lib3cUtils.startServiceCompat(context, intent);
        } else {
            running.refresh();
        }
    }

    public static void removeTask(Context context, ProgressInfo info) {
        synchronized (tasks) {
            tasks.remove(info);
        }
        update(context);
    }

    /**
     * Progress changed: the notification is rebuilt.
     */
    public static void update(Context context) {
        // The field is read once into a local, so a concurrent onDestroy that nulls it cannot do
        // so between the check and the call.
        lib3c_progress_service service = running;
        if (service != null) {
            service.refresh();
        }
    }

    /**
     * @return the task with that id (ProgressInfo.hashCode()), or null once it ended
     */
    public static ProgressInfo getTask(int id) {
        synchronized (tasks) {
            // This is a linear scan over hashCode values, so the id given to the progress screen
            // must come from the same ProgressInfo's hashCode.
            for (ProgressInfo info : tasks) {
                if (info.hashCode() == id) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before onStartCommand runs, so an addTask call after this point refreshes
        // this instance instead of starting the service again.
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refresh();
        return START_NOT_STICKY;
    }

    public final void refresh() {
        ProgressInfo info = null;
        int count;
        // Size and last element are read in one locked block, so the count matches the task shown.
        // For example, three tasks give count 3 and the third one added.
        synchronized (tasks) {
            count = tasks.size();
            if (count != 0) {
                info = tasks.get(count - 1);
            }
        }
        if (info == null) {
            stopForeground(true);
            stopSelf();
            return;
        }
        // builds the notification off the main thread, then shows it in the foreground
        new UiTask(this).startOnParallel(info, count);
    }

    @Override
    public void onDestroy() {
        // The reference is cleared only if it still points here, so a newer instance that already
        // took over in onCreate is not forgotten.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
