// Stand-in for the kotlinx.coroutines Job as the copied code sees it: its parent and its
// cancellation with a cause.
package app.support;

public interface Job {
    Cancellable getParent();

    boolean cancel(Throwable cause);
}
