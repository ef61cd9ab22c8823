// Stand-in for the Play Core asset pack part over the storage, two later-taken sources, the
// reporter and configuration.
package app.support;

public class HistoryComponent {
    public final FileStore fileStore;
    public final ProviderWrapper first;
    public final ProviderWrapper second;
    public final Reporter reporter;
    public final AssetPackConfig config;

    public HistoryComponent(FileStore fileStore, ProviderWrapper first, ProviderWrapper second, Reporter reporter, AssetPackConfig config) {
        this.fileStore = fileStore;
        this.first = first;
        this.second = second;
        this.reporter = reporter;
        this.config = config;
    }
}
