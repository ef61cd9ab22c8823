/*
 * Keeps a service running while its paired permanent_receiver reports it is needed. On each start
 * command, the receiver class is instantiated by reflection and asked isServiceNeeded. If the
 * service is needed, startWork runs and START_STICKY is returned. Otherwise work stops, the
 * service stops itself, and the receiver updates its component state. When the service is
 * destroyed or its task is removed, scheduleRestart sets a wakeup alarm one second ahead that
 * starts this class again, or runs stopWork if it is no longer needed.
 */
package lib3c.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import app.support.AppState;
import app.support.Lib3cUtils;

import lib3c.lib3c_root;

/**
 * Base for services that have to keep running while needed, restarting themselves
 * when stopped.
 */
public abstract class permanent_service extends Service {
    /**
     * @return the permanent_receiver class telling whether this service is needed
     */
    public abstract Class getReceiverClass();

    /**
     * Method to start needed work when service is started
     */
    public abstract void startWork();

    /**
     * Method to stop work when service is no more needed
     */
    public abstract void stopWork();

    /**
     * Set an alarm to restart this service shortly if still needed, else stop its work
     */
    public final void scheduleRestart() {
        if (isServiceRequired()) {
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent restartService = new Intent(this, this.getClass());
            // Request code 1 with an intent for this class, so each scheduling targets the same
            // pending intent.
            PendingIntent restartServicePI = PendingIntent.getService(
                    this, 1, restartService,
                    PendingIntent.FLAG_IMMUTABLE);
            // Delay in seconds, multiplied by 1000 below; 1 gives an alarm 1000 ms after the
            // current elapsed realtime.
            long time = 1;
            try {
                // From S onward an exact alarm is used only when the app may schedule one, else an
                // inexact allow-while-idle alarm; from M an exact allow-while-idle alarm; before M
                // plain setExact.
                if (Lib3cUtils.isSdkAtLeast(Build.VERSION_CODES.S)) {
                    if (alarm.canScheduleExactAlarms()) {
                        alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + time * 1000L, restartServicePI);
                    } else {
                        alarm.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + time * 1000L, restartServicePI);
                    }
                } else if (Lib3cUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
                    alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + time * 1000L, restartServicePI);
                } else {
                    alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + time * 1000L, restartServicePI);
                }
            } catch (Exception e) {
                AppState.logDebug("Cannot reschedule needed service restart");
                AppState.logCrash(true, e);
                Log.w("3c.services", "Cannot reschedule needed service restart.", e);
            }
        } else {
            stopWork();
        }
    }

    public final boolean isServiceRequired() {
        // Check if service needs to be started or not
        try {
            // A fresh receiver is created for each check; any reflection or check failure is
            // logged and counts as not required.
            permanent_receiver receiver = (permanent_receiver) getReceiverClass().newInstance();
            if (receiver.isServiceNeeded())
                return true;
        } catch (Exception e) {
            Log.e("3c.services", "Failed to check service required state", e);
            AppState.logDebug("Failed to check service required state");
            AppState.logCrash(true, e);
        }
        return false;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // Preferences are initialised before scheduleRestart asks the receiver whether the service
        // is still needed.
        AppState.initPrefs(this);
        scheduleRestart();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        lib3c_root.init(this);
        AppState.initPrefs(this);

        if (isServiceRequired()) {
            startWork();
            return START_STICKY;
        }

        stopWork();
        stopSelf();
        // Since the service is not needed here, updateComponentState stops the service and
        // disables the receiver component.
        try {
            permanent_receiver receiver = (permanent_receiver) getReceiverClass().newInstance();
            receiver.updateComponentState(this);
        } catch (Exception e) {
            Log.e("3c.services", "Failed to update service required state", e);
            AppState.logDebug("Failed to update service required state");
            AppState.logCrash(true, e);
        }
        // START_NOT_STICKY keeps the system from recreating a service that just stopped itself.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        scheduleRestart();
    }
}
