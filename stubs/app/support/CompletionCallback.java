package app.support;

/**
 * Stand-in for the kotlinx.coroutines completion handler.
 */
public interface CompletionCallback {
    void invoke(Throwable cause);
}
