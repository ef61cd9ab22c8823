package lib3c.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.ActionHandler;
import app.support.AppKeyState;

import java.lang.reflect.Field;
import java.util.HashMap;

import lib3c.ui.activities.lib3c_activity_control;

/**
 * BroadcastReceiver handling UI messages, passing them to the handler registered
 * for their action.
 */
public class lib3c_ui_receiver extends BroadcastReceiver {
    /**
     * Maps an action string to the ActionHandler that runs for it. Unknown actions and null
     * actions are ignored.
     */
    public static final HashMap actionHandlers = new HashMap<>();

    /**
     * BroadcastReceiver.onReceive method
     *
     * @param context the context to use
     * @param intent the intent received
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("recreate".equals(action)) {
                // force recheck our keys
                try {
                    // Reflection reaches the private static field and the recreateAll method. Any
                    // exception is swallowed, so a missing field or method just skips the reset
                    // and the recreate.
                    Field f = AppKeyState.class.getDeclaredField("keyChecked");
                    f.setAccessible(true);
                    f.set(null, null);
                    lib3c_activity_control.class.getDeclaredMethod("recreateAll").invoke(null);
                } catch (Exception e) {
                    // ignore
                }
            }
            // A handler registered for "recreate" still runs after the reset.
            final ActionHandler handler = (ActionHandler) actionHandlers.get(action);
            if (handler != null)
                handler.onResult(true);
        }
    }
}
