// Stand-in for the Play Core receiver registration for API 33 and later, where a receiver has to
// say whether it is exported; the session broadcasts come from another app, so it is.
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class CompatReceiver {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
