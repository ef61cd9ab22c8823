// Stand-in for the Play Core asset pack manager graph as ActionRunnable kind 5 reads it: the pack
// storage, the service client (provider) and the executor for the answers.
package app.support;

import android.content.Context;

public class ServiceHub {
    public final Context context;
    public final AppComponent component;
    public final DataStore dataStore;
    public final ProviderWrapper provider;
    public final Tracker tracker;
    public final Settings settings;
    public final ProviderWrapper executor;
    public final ProviderWrapper updates;
    public final Notifier notifier;

    public ServiceHub(Context context, FileStore fileStore, DataStore dataStore, ProviderWrapper provider, Tracker tracker, Settings settings,
                      ProviderWrapper executor, ProviderWrapper updates, Notifier notifier) {
        this.context = context;
        this.component = fileStore;
        this.dataStore = dataStore;
        this.provider = provider;
        this.tracker = tracker;
        this.settings = settings;
        this.executor = executor;
        this.updates = updates;
        this.notifier = notifier;
    }
}
