// Stand-in for the Play Core asset pack manager as the app would get it: the service calls, the
// manager graph and its settings; DEFAULT is the log of this part.
package app.support;

public class AppServices {
    public static final BatteryDbHelper DEFAULT = new BatteryDbHelper("AssetPackManager", 0);

    public final ServiceRegistry registry;
    public final ProviderWrapper source;
    public final ServiceHub hub;
    public final Settings settings;
    public final ProviderWrapper updates;

    public AppServices(ServiceRegistry registry, ProviderWrapper source, ServiceHub hub, Settings settings, ProviderWrapper updates) {
        this.registry = registry;
        this.source = source;
        this.hub = hub;
        this.settings = settings;
        this.updates = updates;
    }
}
