// Stand-in for a second copy of the Play Core service connection: the calls waiting for the
// binder and the reset after the service died.
package app.support;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ServiceConnectionManager {
    public final BatteryDbHelper logger;
    public final String name;
    public final AtomicReference listenerRef = new AtomicReference(null);
    public final ArrayList pendingCalls = new ArrayList();
    public final Object lock = new Object();
    public boolean bound;

    public ServiceConnectionManager(BatteryDbHelper logger, String name) {
        this.logger = logger;
        this.name = name;
    }

    public void reset() {
        bound = false;
    }
}
