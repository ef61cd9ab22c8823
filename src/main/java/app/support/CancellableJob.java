package app.support;

/**
 * A cancellable asynchronous computation.
 */
public interface CancellableJob extends Cancellable {

}
