package app.support;

/**
 * Adds cancellation with a cause and access to the parent.
 */
public interface Job2 extends JobBase {

    boolean cancel(Throwable th);

    Cancellable getParent();

}
