// Stand-in for the event transport dependency graph: it makes the one TransportRuntime (wall
// clock, time since boot, in-memory store, work initializer) when first asked.
package app.support;

import android.content.Context;

import java.util.concurrent.Executors;

public final class RuntimeHolder {
    public final Context context;
    public final LazyValue runtimeProvider;

    public RuntimeHolder(Context context) {
        this.context = context;
        this.runtimeProvider = new ScopedProvider(new InstanceProvider() {
            @Override
            public Object provide() {
                EventStore store = new EventStore();
                return new TransportRuntime(new ClockSource(1), new ClockSource(0), store, new Uploader(),
                        new Receiver(Executors.newSingleThreadExecutor(), store, new Scheduler()));
            }
        });
    }
}
