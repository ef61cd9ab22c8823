// Stand-in for a third copy of the Play Core service connection (the asset pack service's): the
// remote interface once bound, the calls waiting for it and the reset after the service died.
package app.support;

import android.os.IInterface;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ServiceConnector {
    public final BatteryDbHelper logger;
    public final String name;
    public final AtomicReference listenerRef = new AtomicReference(null);
    public final ArrayList pendingCalls = new ArrayList();
    public final Object lock = new Object();
    public IInterface remote;

    public ServiceConnector(BatteryDbHelper logger, String name) {
        this.logger = logger;
        this.name = name;
    }

    public void reset() {
        remote = null;
    }
}
