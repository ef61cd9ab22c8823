/*
 * Switches the active profile and drives profile application from service start requests.
 * switchProfile reads the profile and optional boot profile from a BatteryStore and combines their
 * rules. It records the result in the shared preferences "prefskey.profile.id" and
 * "prefskey.profile.config", which both of its modes compare against to detect an unchanged
 * profile. The nowait mode also checks root access and merges overrides; the other mode first
 * cancels any pending alarm for this service. onCreate loads an AppProfiles implementation by
 * reflection. onStartCommand initialises root and preferences, takes a short wake lock, refreshes
 * the screen receiver and passes the intent, with the wake lock, to a ProfileApplyTask.
 */
package lib3c.profiles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.AppProfiles;
import app.support.BatteryStore;
import app.support.PrefsEditor;
import app.support.Profile;
import app.support.ProfileApplyTask;
import app.support.ProfileRules;

import java.lang.reflect.Method;

import lib3c.lib3c_root;

public class lib3c_profile_service extends Service {
    /**
     * Set in onCreate, either to the reflectively loaded class or to a plain AppProfiles when
     * loading fails, so it is non-null after onCreate.
     */
    public AppProfiles appProfiles;

    /**
     * Returns the profile name when the profile was processed. In nowait mode it returns "" when
     * the id is not in the store, and null when nothing needs doing. In the other mode it returns
     * null when the profile is unchanged or missing.
     */
    public static String switchProfile (lib3c_profile_service ps, long id, boolean nowait, boolean ignore) {
        String name = null;

        if (nowait) {
            // Check if the wanted new profile is the same as existing profile
            boolean same = id == AppState.getPrefs().getLong("prefskey.profile.id", -1L);
            boolean setting = AppState.getPrefs().getString("prefskey.profile.config", null) != null;
            // Work is done when no config is stored yet, when the id differs, or when ignore
            // forces it.
            if (!setting || !same || ignore) {
                // make sure profile is valid for this device
                BatteryStore batteryStore = new BatteryStore(ps, 3);
                Profile profile = batteryStore.getProfile(id);
                if (profile == null) {
                    // The store is closed on both the missing and the found path before any
                    // further work.
                    batteryStore.close2();
                    return "";
                }
                batteryStore.close2();

                // flag 4 allows activation without root access
                boolean rooted = (profile.flags & 4L) != 0L || lib3c_root.checkRoot(ps) == 0;
                if (rooted || ignore) {
                    ProfileRules rules = profile.rules;
                    // Without root but with ignore set, only the profile state is updated, and the
                    // preferences are left untouched.
                    if (!rooted) {
                        ps.updateProfileState(profile.flags, false);
                    } else {
                        boolean update_config = !same || ignore;
                        // Flags are passed on only when ignore is set; otherwise 0 is passed.
                        long flags = ignore ? profile.flags : 0L;
                        Profile boot = null;
                        // flag 2 means the boot profile is applied too
                        if ((profile.flags & 2L) != 0L) {
                            // A second store is opened just to read the boot profile, and it is
                            // closed right away.
                            batteryStore = new BatteryStore(ps, 3);
                            boot = batteryStore.getBootProfile();
                            batteryStore.close2();
                        }
                        ProfileRules overrides = profile.overrides;
                        ProfileRules config = null;
                        if (update_config) {
                            // extract the rules to throw on top of the boot
                            if (boot != null) {
                                // With a boot profile, its rules and overrides form the base, and
                                // the profile's rules and then its overrides are merged into it,
                                // in that order.
                                ProfileRules merged = new ProfileRules(boot.rules, boot.overrides);
                                merged.merge(rules);
                                merged.merge(overrides);
                                config = merged;
                            } else {
                                config = new ProfileRules(rules, overrides);
                            }
                        } else if (boot != null) {
                            // extract the overrides to throw on top of the boot
                            config = new ProfileRules(boot.overrides, overrides);
                        }

                        // The rules or overrides extracted above are what gets stored
                        String configString = null;
                        if (config != null) {
                            configString = config.toString();
                        }

                        // The id and config are written only when none is stored or the profile
                        // changed, so a repeat call for the same id keeps the stored config.
                        if (AppState.getPrefs().getString("prefskey.profile.config", null) == null || update_config) {
                            PrefsEditor editor = AppState.editor();
                            editor.putLong("prefskey.profile.id", profile.id);
                            editor.setString("prefskey.profile.config", configString);
                            AppState.applyEditor(editor);
                        }

                        if (!ActivityHelper.isEnabled(ps)) {
                            ps.updateProfileState(flags, false);
                        }
                    }
                }
                // The name is returned even when the profile was skipped for lack of both root and
                // ignore.
                name = profile.name;
            }
        } else {
            // cancel any existing timer
            AlarmManager alarmMgr = (AlarmManager) ps.getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent is matched on request code 1, the action and the component; the
            // extras take no part in the match, so this targets any alarm scheduled with the same
            // action.
            Intent alarm = new Intent(ps.getApplicationContext(), lib3c_profile_service.class);
            alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarm.setAction("lib3c_profile_service");
            alarm.putExtra("ccc71.at.net.snapshot", "");
            alarm.putExtra("ccc71.at.net.delay", 0);
            PendingIntent recurringAlarm = PendingIntent.getService(ps.getApplicationContext(), 1, alarm,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.cancel(recurringAlarm);

            // Check if the wanted new profile is the same as existing profile
            boolean same = id == AppState.getPrefs().getLong("prefskey.profile.id", -1L);
            String applied = null;
            // For an unchanged profile, the stored config is reused as is, and the state is
            // updated only if a config exists.
            if (!ignore && same) {
                // no change
                String config = AppState.getPrefs().getString("prefskey.profile.config", null);
                applied = config;
                ProfileRules rules = config == null ? null : new ProfileRules(config);
                if (rules != null)
                    ps.updateProfileState(0L, true);
                name = null;
            } else {
                // Different profile
                BatteryStore batteryStore = new BatteryStore(ps, 3);
                Profile profile = batteryStore.getProfile(id);
                if (profile != null) {
                    ProfileRules rules = profile.rules;
                    // If we are in boot profile, also apply it
                    if ((profile.flags & 2L) != 0L) {
                        Profile boot = batteryStore.getBootProfile();
                        if (boot != null) {
                            // Here only the boot rules are combined with the profile rules; the
                            // overrides are not used in this mode.
                            rules = new ProfileRules(boot.rules, rules);
                        }
                    }
                    applied = rules != null ? rules.toString() : null;
                    batteryStore.close2();

                    ps.updateProfileState(ignore ? profile.flags : 0L, true);

                    name = profile.name;
                } else {
                    // A missing profile yields null, yet its id is still written below and, when
                    // enabled, the stored config is set to null.
                    batteryStore.close2();
                    name = null;
                }
            }
            // The id is always recorded; the config is recorded only when ActivityHelper reports
            // enabled.
            PrefsEditor editor = AppState.editor();
            editor.putLong("prefskey.profile.id", id);
            AppState.applyEditor(editor);
            if (ActivityHelper.isEnabled(ps)) {
                PrefsEditor ed = AppState.editor();
                ed.putLong("prefskey.profile.id", id);
                ed.setString("prefskey.profile.config", applied);
                AppState.applyEditor(ed);
            }
        }
        return name;
    }

    public final synchronized void updateProfileState (long flags, boolean stateChanged) {
        // nothing to do without flags when the state differs
        if (flags == 0 && stateChanged != ActivityHelper.isEnabled(this))
            return;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // load up our in-app class
        try {
            // Any failure, such as a missing class or a failed cast, falls back to the default
            // implementation.
            appProfiles = (AppProfiles) Class.forName("lib3c.ui.lib3c_app_profiles").newInstance();
        } catch (Exception e) {
            Log.e("3c.profiles", "Failed to get in-apps class", e);
            appProfiles = new AppProfiles();
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startid) {
        lib3c_root.init(this);

        // A sticky restart delivers a null intent; the service stops and asks not to be restarted.
        if (intent == null) {
            // Where did our intent go ?
            stopSelf();
            return START_NOT_STICKY;
        }

        final android.os.PowerManager.WakeLock wl;
        // Without the wake-lock permission, wl stays null and the task receives null.
        if (checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            //get a wake lock to wake up.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "3c:profile");
            // The 5000 ms timeout releases the lock on its own even if nobody releases it.
            wl.acquire(5000L);
        } else wl = null;

        intent.getIntExtra("ccc71.at.net.delay", -1);

        // Initialize preferences
        AppState.initPrefs(this);

        // Refresh the profile screen receiver state
        try {
            // Resolved by reflection; any failure is logged and the apply task still runs.
            Class<?> screenReceiver = Class.forName("lib3c.ui.profiles.lib3c_profile_screen_receiver");
            Method updateState = screenReceiver.getMethod("updateState", Context.class);
            updateState.invoke(screenReceiver.newInstance(), getApplicationContext());
        } catch (Exception e) {
            Log.e("3c.profiles", "Failed to update profile screen receiver", e);
        }

        ProfileApplyTask applyTask = new ProfileApplyTask(this, wl);
        // The task receives the original intent and the wake lock, and does the actual profile
        // work off this call.
        applyTask.execute(new Intent[]{intent});

        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Dummy
        return null;
    }
}
