// Stand-in for the Play Core split install helpers: the process-wide registry of split install
// session listeners. No split install is ever started here, so no session update arrives.
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class SplitUtils {
    public static final String ACTION_SESSION_UPDATE = "app.support.SPLIT_INSTALL_SESSION_UPDATE";

    private static ReceiverRegistry receiver;

    public static synchronized ReceiverRegistry getReceiver(Context context) {
        if (receiver == null) {
            receiver = new ReceiverRegistry(new BatteryDbHelper("SplitInstallListenerRegistry", 0), new IntentFilter(ACTION_SESSION_UPDATE), context) {
                @Override
                public void handleIntent(Intent intent) {
                    notifyListeners(intent.getBundleExtra("session_state"));
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    handleIntent(intent);
                }
            };
        }
        return receiver;
    }
}
