// Stand-in for the Play Core asset pack data part made from the storage and its helpers;
// DEFAULT is the log of this part.
package app.support;

public class DataStore {
    public static final BatteryDbHelper DEFAULT = new BatteryDbHelper("AssetPackDataStore", 0);

    public final FileStore fileStore;
    public final ProviderWrapper source;
    public final HistoryStore history;
    public final Logger logger;
    public final Monitor monitor;
    public final Clock clock;
    public final Router router;
    public final Cleaner cleaner;
    public final Reporter reporter;

    public DataStore(FileStore fileStore, ProviderWrapper source, HistoryStore history, Logger logger, Monitor monitor, Clock clock,
                     Router router, Cleaner cleaner, Reporter reporter) {
        this.fileStore = fileStore;
        this.source = source;
        this.history = history;
        this.logger = logger;
        this.monitor = monitor;
        this.clock = clock;
        this.router = router;
        this.cleaner = cleaner;
        this.reporter = reporter;
    }
}
