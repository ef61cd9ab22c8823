// Stand-in for the Play Core asset pack session error: unchecked, with the id of the session it
// concerns (-1 when none).
package app.support;

public class SessionException extends RuntimeException {
    public final int sessionId;

    public SessionException(String message) {
        this(message, -1);
    }

    public SessionException(String message, int sessionId) {
        super(message);
        this.sessionId = sessionId;
    }
}
