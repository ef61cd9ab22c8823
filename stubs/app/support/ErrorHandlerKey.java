// Stand-in for the key of kotlinx's CoroutineExceptionHandler in a coroutine context.
package app.support;

import kotlin.coroutines.CoroutineContext;

public final class ErrorHandlerKey implements CoroutineContext.Key {
    public static final ErrorHandlerKey KEY = new ErrorHandlerKey();

    private ErrorHandlerKey() {
    }
}
