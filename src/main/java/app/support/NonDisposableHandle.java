/*
 * A single shared handle that does nothing: dispose has no effect, it reports no parent, and
 * cancel always returns false. Callers can hold it wherever a handle or Job is required but
 * nothing needs releasing.
 */
package app.support;

import kotlinx.coroutines.DisposableHandle;

/**
 * A [DisposableHandle] that does nothing.
 */
public final class NonDisposableHandle implements DisposableHandle, Job {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public void dispose() {
    }

    @Override
    public Cancellable getParent() {
        return null;
    }

    @Override
    public boolean cancel(Throwable cause) {
        return false;
    }

    @Override
    public String toString() {
        return "NonDisposableHandle";
    }
}
