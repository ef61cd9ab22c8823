/*
 * Cancels with a cause and gives the Cancellable it belongs to.
 */
package app.support;

/**
 * Adds cancellation with a cause and access to the parent.
 */
public interface Job {

    boolean cancel(Throwable th);

    Cancellable getParent();

}
