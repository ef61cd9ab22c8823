// Stand-in for kotlinx's CoroutineExceptionHandler: takes an exception no coroutine handled.
package app.support;

public interface UncaughtErrorHandler {
    void dispatchUncaught(ExecutionContext context, Throwable exception) throws ReflectiveOperationException;
}
