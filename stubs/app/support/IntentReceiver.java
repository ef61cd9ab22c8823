// Stand-in for the Play Core broadcast receiver of a ReceiverRegistry: mode 2 is registered for
// listeners, mode 3 when the registry is kept on; both hand the broadcast to the registry.
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentReceiver extends BroadcastReceiver {
    public final int mode;
    public final Object target;

    public IntentReceiver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((ReceiverRegistry) target).onReceive(context, intent);
    }
}
