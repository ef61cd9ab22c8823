/*
 * Every update call starts the service, and each onStartCommand hands the work to BackgroundTask
 * with this service and 6. The two static fields are reset to -1 when the service is destroyed.
 * START_STICKY asks the system to recreate the service after it is killed, so the notification is
 * rebuilt without a new update call.
 */
package lib3c.ui.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.support.BackgroundTask;
import app.support.Lib3cUtils;

/**
 * Foreground service holding the shortcut notification. Each start rebuilds the notification
 * from the notification shortcut preference, or removes it and stops when none is set.
 */
public class lib3c_shortcut_service extends Service {
    // id of the shown notification, -1 when none
    public static int notificationId = -1;
    // shortcut shown in the notification, -1 when none
    public static int shortcutState = -1;

    /**
     * Applies a changed notification shortcut preference.
     */
    public static void update(Context context) {
        // The start is sent even when the service already runs; a running service simply receives
        // another onStartCommand.
        Lib3cUtils.startServiceCompat(context, new Intent(context, lib3c_shortcut_service.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new BackgroundTask(this, 6);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // the foreground notification goes with the service
        notificationId = -1;
        shortcutState = -1;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
