// Stand-in for the Play Core service connection (the one with reference counting): the bound
// binder, the calls waiting for it and the unbinding state. No Play Store service exists here,
// so nothing ever binds.
package app.support;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ServiceConnectionHolder {
    public final Context context;
    public final BatteryDbHelper logger;
    public final String name;
    public final AtomicReference listenerRef = new AtomicReference(null);
    public final ArrayList pendingCalls = new ArrayList();
    public final Object lock = new Object();
    public final AtomicInteger refCount = new AtomicInteger();
    public final IBinder.DeathRecipient deathRecipient = new BinderDeathHandler(this, 0);
    public IInterface binder;
    public ServiceConnection connection;
    public boolean bound;

    public ServiceConnectionHolder(Context context, BatteryDbHelper logger, String name) {
        this.context = context;
        this.logger = logger;
        this.name = name;
    }

    /**
     * Forgets the binder after the service died.
     */
    public void reset() {
        binder = null;
        bound = false;
    }

    /**
     * Fails the calls still waiting once the connection is closed.
     */
    public void release() {
        for (ServiceTask call : (ArrayList<ServiceTask>) pendingCalls) {
            if (call.callback != null) {
                call.callback.setError(new RemoteException(name + " : connection closed."));
            }
        }
        pendingCalls.clear();
    }
}
