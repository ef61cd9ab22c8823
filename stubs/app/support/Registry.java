// Stand-in for the Play Core asset pack session registry: the download sessions by id and the
// storage their files are in.
package app.support;

import java.util.HashMap;

public class Registry {
    public final FileStore fileStore;
    public final HashMap<Integer, SessionRecord> sessions = new HashMap<>();

    public Registry(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    public synchronized SessionRecord getSession(int sessionId) {
        SessionRecord session = sessions.get(sessionId);
        if (session == null) {
            throw new SessionException(String.format("Could not find session %d.", sessionId), sessionId);
        }
        return session;
    }
}
