// Stand-in for the Play Core asset pack session router.
package app.support;

public class Router {
    public final FileStore fileStore;
    public final ProviderWrapper store;
    public final SessionRepository sessions;
    public final ProviderWrapper sessionSource;
    public final Reporter reporter;

    public Router(FileStore fileStore, ProviderWrapper store, SessionRepository sessions, ProviderWrapper sessionSource, Reporter reporter) {
        this.fileStore = fileStore;
        this.store = store;
        this.sessions = sessions;
        this.sessionSource = sessionSource;
        this.reporter = reporter;
    }
}
