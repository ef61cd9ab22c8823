/*
 * Builds one of three objects on demand from five stored providers, with caseId choosing which: 0
 * gives an EventRuntime, 1 a DefaultEventScheduler, and any other value an EventDatabase. Each
 * get() call asks the providers for their values again and constructs a new instance. The
 * providers are positional, so what each must supply depends on caseId.
 */
package app.support;

import java.util.concurrent.Executor;

public final class FactoryProvider implements Supplier {
    public final Getter firstProvider;
    public final Getter secondProvider;
    public final Getter thirdProvider;
    public final Getter fourthProvider;
    public final Getter fifthProvider;
    /**
     * Chooses the branch in get(); every value other than 0 or 1 takes the default branch.
     */
    public final int caseId;

    public FactoryProvider(Getter firstProvider, Getter secondProvider, Supplier thirdProvider, Getter fourthProvider, Getter fifthProvider, int caseId) {
        this.caseId = caseId;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    @Override
    public final Object get() {
        switch (caseId) {
            case 0:
                // Each cast throws ClassCastException if a provider yields another type, so
                // provider order must match this case's constructor arguments.
                TimeSource wallClock = (TimeSource) firstProvider.get();
                TimeSource monotonicClock = (TimeSource) secondProvider.get();
                EventStore eventStore = (EventStore) thirdProvider.get();
                Uploader uploader = (Uploader) fourthProvider.get();
                Receiver receiver = (Receiver) fifthProvider.get();
                return new EventRuntime(wallClock, monotonicClock, eventStore, uploader, receiver);
            case 1:
                Executor executor = (Executor) firstProvider.get();
                BackendCache backendCache = (BackendCache) secondProvider.get();
                Scheduler scheduler = (Scheduler) thirdProvider.get();
                Network network = (Network) fourthProvider.get();
                Listener listener = (Listener) fifthProvider.get();
                return new DefaultEventScheduler(executor, backendCache, scheduler, network, listener);
            default:
                TimeSource wallClock2 = (TimeSource) firstProvider.get();
                TimeSource monotonicClock2 = (TimeSource) secondProvider.get();
                Cache cache = (Cache) thirdProvider.get();
                Config config = (Config) fourthProvider.get();
                // The fifth provider itself is handed over uncalled, so EventDatabase can obtain
                // that value later rather than at construction.
                Getter getter = fifthProvider;
                return new EventDatabase(wallClock2, monotonicClock2, cache, config, getter);
        }
    }
}
