package app.support;

/**
 * Stand-in for kotlinx.coroutines UndeliveredElementException.
 */
public class UndeliveredException extends RuntimeException {
    public UndeliveredException(String message, Throwable cause) {
        super(message, cause);
    }
}
