/*
 * Declares callbacks for cancelling, handling errors, emitting and unwrapping values, and checking
 * closure.
 */
package app.support;

public interface TaskCallback {
    void cancel(LambdaAdapter adapter);

    boolean handleException(Throwable th);

    Object emit(Object obj, EmitScope emitScope);

    Object unwrap(Object obj);

    boolean isClosed();
}
