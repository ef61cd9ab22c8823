/*
 * Dispatches system broadcasts after initialising root from the receiver context. Boot completion
 * starts a DisableBootReceiverTask with this receiver, the context and the intent, while shutdown
 * constructs a ShutdownTask. Any exception is logged with the action and not rethrown.
 */
package lib3c.service.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.support.DisableBootReceiverTask;
import app.support.ShutdownTask;

import lib3c.lib3c_root;

public class lib3c_boot_receiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        lib3c_root.initFromReceiver(context);
        String action = intent.getAction();
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                new DisableBootReceiverTask(this, context, intent).execute(new Void[0]);
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                new ShutdownTask(context);
            }
        } catch (Exception e) {
            Log.e("3c.boot", getClass().getSimpleName() + " - failed to handle action " + action, e);
        }
    }
}
