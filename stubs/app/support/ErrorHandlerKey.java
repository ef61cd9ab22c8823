// Stand-in for the key of kotlinx's CoroutineExceptionHandler in a coroutine context.
package app.support;

public final class ErrorHandlerKey implements ContextKey {
    public static final ErrorHandlerKey KEY = new ErrorHandlerKey();

    private ErrorHandlerKey() {
    }
}
