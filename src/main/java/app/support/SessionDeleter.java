/*
 * Deletes or finalizes a session held by a Registry, with the mode chosen by the constructor used.
 * Mode 0 checks that the session has ended, then removes its files on disk. Mode 1 only sets its
 * status to 5. call() returns null in both cases.
 */
package app.support;

public final
class SessionDeleter implements Deleter {
    public final int mode;
    public final Registry store;
    public final int sessionId;

    public SessionDeleter(Registry store, int sessionId) {
        mode = 0;
        this.store = store;
        this.sessionId = sessionId;
    }

    /**
     * The third argument is never read; it only selects mode 1.
     */
    public SessionDeleter(Registry store, int sessionId, int placeholder) {
        mode = 1;
        this.store = store;
        this.sessionId = sessionId;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0: {
                SessionRecord session = store.getSession(sessionId);
                SessionState state = session.state;
                int status = state.status;
                // Statuses 4, 5 and 6 count as terminal. Any other status throws SessionException
                // carrying the id, before any file is touched.
                if (status != 5 &&
                        status != 6 &&
                        status != 4) {
                    String message = String.format(
                            "Could not safely delete session %d because it is not in a terminal state.",
                            Integer.valueOf(sessionId)
                    );
                    throw new SessionException(message, sessionId);
                }
                FileStore files = store.fileStore;
                int appId = session.appId;
                long timestamp = state.timestamp;
                String sessionName = state.name;
                // Data and output folders are located by app id, state timestamp and session name.
                java.io.File dataDir = files.getDataDir(appId, timestamp, sessionName);
                if (dataDir.exists()) {
                    FileStore.deleteFiles(files.getDataDir(appId, timestamp, sessionName));
                }
                int finalStatus = state.status;
                // Output folders are deleted only for status 5 or 6, so status 4 keeps its output.
                if (finalStatus == 5 || finalStatus == 6) {
                    java.io.File outputDir = files.getOutputDir(appId, timestamp, sessionName);
                    if (outputDir.exists()) {
                        FileStore.deleteFiles(files.getOutputDir(appId, timestamp, sessionName));
                    }
                }
                return null;
            }
            default: {
                // Sets the session's state status to 5 and touches no files.
                SessionRecord session = store.getSession(sessionId);
                session.state.status = 5;
                return null;
            }
        }
    }
}
