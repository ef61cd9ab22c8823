package lib3c.service.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.ListTask;

import java.util.ArrayList;

/**
 * BroadcastReceiver which is receiving all events concerning the screen being turned off
 * and screen being turned on.
 */

public class lib3c_screen_receiver extends BroadcastReceiver {

    public static final ArrayList screenListeners = new ArrayList<>();

    /**
     * Event handler
     *
     * @param context the context to use
     * @param intent the intent with information on what's going on
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if ((action == null))
            return;

        // Screen off passes 0 and screen on passes 1 to ListTask; any other action does nothing.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            new ListTask(context, 0).execute(new Void[0]);
        }
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            new ListTask(context, 1).execute(new Void[0]);
        }
    }
}
