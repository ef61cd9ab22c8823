/*
 * IllegalStateException subtype offering a message-only constructor and a message-with-cause
 * constructor.
 */
package app.support;

public final class StateException extends IllegalStateException {
    public static final int serialVersionId = 0;

    public StateException(String message) {
        super(message);
    }

    public StateException(String message, Throwable cause) {
        super(message, cause);
    }
}
