package app.support;

/**
 * Stand-in for a kotlinx.coroutines CoroutineExceptionHandler.
 */
public interface ExceptionHandlerImpl {
    void handleException(JobContext context, Throwable exception);
}
