package lib3c.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.support.Lib3cUtils;

import lib3c.lib3c_root;

/**
 * For BroadcastReceiver starting at boot and when the package is updated, which start
 * the relevant service as needed.
 */
public abstract class permanent_receiver extends BroadcastReceiver {

    /**
     * @return the service class that this receiver has to start as needed
     */
    public abstract Class getServiceClass();

    /**
     * Check whether the service is needed
     * @return true if the service needs to be started
     */
    public abstract boolean isServiceNeeded();

    /**
     * Start or stop the service and enable or disable this receiver, depending on
     * whether the service is needed.
     *
     * @param context the context to use
     */
    public final void updateComponentState(Context context) {
        // Both branches also switch this receiver on or off. Boot and package-replaced broadcasts
        // therefore reach it only while the service is needed. DONT_KILL_APP keeps the app process
        // running through the change.
        if (isServiceNeeded()) {
            Lib3cUtils.startServiceCompat(context, new Intent(context, getServiceClass()));
            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, this.getClass());
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            context.stopService(new Intent(context, getServiceClass()));
            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, this.getClass());
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        lib3c_root.init(context);

        // A null intent is treated as having no action.
        final String action = (intent != null) ? intent.getAction() : null;
        // Only boot and package-replaced broadcasts act. Unlike updateComponentState, this path
        // never stops the service or re-enables the receiver. It only starts the service, or
        // disables the receiver.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            if (isServiceNeeded())
                Lib3cUtils.startServiceCompat(context, new Intent(context, getServiceClass()));
            else {
                PackageManager pm = context.getPackageManager();
                ComponentName componentName = new ComponentName(context, this.getClass());
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
}
