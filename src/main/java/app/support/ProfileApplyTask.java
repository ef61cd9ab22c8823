/*
 * Applies or resets a profile in the background for the profile service, then reports on the UI
 * thread and stops the service. doInBackground reads the profile id from the first intent, using
 * the stored id when it is -2, and then either resets the stored ids or switches profile. Whatever
 * happens, it then releases the wake lock. onPostExecute shows a toast and sends a refresh
 * broadcast only if the app was running, and it calls stopSelf in every case. profileId,
 * appliedProfileName and notRunning carry state from the first step to the second.
 */
package app.support;

import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import ccc71.bw.R;

import lib3c.profiles.lib3c_profile_service;
import lib3c.services.lib3c_ui_receiver;

public final class ProfileApplyTask extends HueTask {
    public final PowerManager.WakeLock wakeLock;
    public final lib3c_profile_service service;

    public long profileId;
    public String appliedProfileName;
    public boolean notRunning;

    public ProfileApplyTask(lib3c_profile_service service, PowerManager.WakeLock wakeLock) {
        this.service = service;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void doInBackground(Object[] params) {
        Intent[] intents = (Intent[]) params;
        // An empty array throws at intents[0] inside this try; the exception is caught, so the
        // wake lock is still released.
        try {
            // Tasks that share the same service run this block one at a time, so two intents
            // cannot switch profiles at once.
            synchronized (this.service) {
                Intent intent = intents[0];
                this.profileId = intent.getLongExtra("ccc71.at.profile.id", -1L);
                if (this.profileId == -2L) {
                    // -2 asks for the stored active id. If none is stored this gives -1, and the
                    // no-profile branch below runs.
                    this.profileId = AppState.getPrefs().getLong("prefskey.profile.id", -1L);
                }
                if (this.profileId != -1L) {
                    // Read before switching. When the app is not running, onPostExecute shows no
                    // toast and sends no refresh.
                    this.notRunning = !ActivityHelper.isAppRunning(this.service);
                    // On reset, the stored active id is cleared and the id just read is kept under
                    // the watch key; no profile is switched to.
                    if (intent.getBooleanExtra("profile.reset", false)) {
                        PrefsEditor prefsEditor = AppState.editor();
                        prefsEditor.putLong("prefskey.profile.id", -1L);
                        AppState.applyEditor(prefsEditor);

                        long id = this.profileId;
                        prefsEditor = AppState.editor();
                        prefsEditor.putLong("prefskey.watch.profile.id", id);
                        AppState.applyEditor(prefsEditor);
                    } else
                    // switch to selected profile
                    this.appliedProfileName = lib3c_profile_service.switchProfile(this.service, this.profileId, this.notRunning, intent.getBooleanExtra("profile.boot", false));

                    this.service.appProfiles.getClass();
                } else {
                    this.service.appProfiles.getClass();

                    // A missing delay extra reads as -1. So with no profile id and no positive
                    // delay, the service stops and the task is cancelled, and the code still goes
                    // on to the wake lock release below.
                    if (intent.getIntExtra("ccc71.at.net.delay", -1) <= 0) {
                        this.service.stopSelf();
                        cancel(false);
                    }
                }
            }
        } catch (Exception e) {
            // Catch stray exceptions and make sure we release the lock in all cases
            Log.e("3c.profiles", "Failed to perform profile operation - releasing wakelock anyway!", e);
        }

        /*
         * Ensure we release the wake lock even if everything failed.
         */
        if ((this.wakeLock != null) && this.wakeLock.isHeld()) {
            // The isHeld check avoids releasing a lock that is not held, which would throw.
            this.wakeLock.release();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        if (!this.notRunning) {
            // Display popup with applied profile
            if (this.appliedProfileName != null) {
                Toast.makeText(this.service, this.service.getString(R.string.text_applied_profile) + " " + this.appliedProfileName, Toast.LENGTH_SHORT).show();
            }

            lib3c_profile_service profileService = this.service;
            // The broadcast is sent only when a handler for the refresh action is registered, and
            // it goes straight to lib3c_ui_receiver.
            if (lib3c_ui_receiver.actionHandlers.containsKey("ccc71.at.refresh.profile")) {
                profileService.sendBroadcast(new Intent(profileService, lib3c_ui_receiver.class).setAction("ccc71.at.refresh.profile"));
            }
        }

        // Runs whether or not the app was running, so the service stops after each task.
        this.service.stopSelf();
    }
}
