/*
 * Runs boot-time work once. On a boot-completed intent it calls the loaded BootHandler, disables
 * lib3c_boot_receiver so that it stops receiving broadcasts, and stops itself. Any other or null
 * intent leaves foreground state and stops without asking to be restarted.
 */
package lib3c.service.boot;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import app.support.BootHandler;

import lib3c.lib3c_root;

public class lib3c_boot_service extends Service {
    /**
     * Load the boot handler, falling back to the default one
     */
    public static BootHandler loadBootHandler() {
        // Any failure to load or cast the class yields a default BootHandler, so a handler is
        // always returned.
        try {
            Class<?> handler = Class.forName("lib3c.ui.lib3c_boot");
            return (BootHandler) handler.newInstance();
        } catch (Exception e) {
            Log.e("3c.boot", "Failed to find boot class", e);
            return new BootHandler();
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int id) {
        lib3c_root.init(this);

        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Context context = getApplicationContext();
            loadBootHandler().onBoot(context);
            new lib3c_boot_receiver();

            // disable the boot receiver
            ComponentName name = new ComponentName(context, lib3c_boot_receiver.class);
            // DONT_KILL_APP keeps the process running while the component state changes; the
            // setting persists until it is changed again.
            context.getPackageManager().setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // exit
            stopSelf();

            return START_STICKY;
        }

        // A null intent, or any action other than boot completed, ends here.
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Not a bound service
        return null;
    }
}
