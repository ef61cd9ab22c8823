// Stand-in for the Play Core cleaner of finished asset pack sessions: sessions, storage and watched
// sessions.
package app.support;

public class Cleaner {
    public final SessionRepository sessions;
    public final FileStore fileStore;
    public final WatchStore watchStore;

    public Cleaner(SessionRepository sessions, FileStore fileStore, WatchStore watchStore) {
        this.sessions = sessions;
        this.fileStore = fileStore;
        this.watchStore = watchStore;
    }
}
