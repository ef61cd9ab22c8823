// Stand-in for the Play Core asset pack service client: its connection to the Play Store service
// (never bound here) and the app's package name sent with each call.
package app.support;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class AssetServiceClient {
    public static final BatteryDbHelper logger = new BatteryDbHelper("AssetPackServiceImpl", 0);
    private static final AtomicInteger lastCallId = new AtomicInteger();

    public final String packageName;
    public final ServiceConnector connection;

    public AssetServiceClient(Context context) {
        this.packageName = context.getPackageName();
        this.connection = new ServiceConnector(logger, "AssetPackService");
    }

    /**
     * @return the options of a new call, carrying its own id
     */
    public static Bundle createCallbackId() {
        Bundle bundle = new Bundle();
        bundle.putInt("call_id", lastCallId.incrementAndGet());
        return bundle;
    }
}
