/*
 * Coroutine scope that can be cancelled with a cause and asked whether it is still active.
 */
package app.support;

import kotlinx.coroutines.CoroutineScope;
import java.util.concurrent.CancellationException;

/**
 * A cancellable asynchronous computation.
 */
public interface Cancellable extends CoroutineScope {

    void cancel(final CancellationException cause);

    boolean isActive();

}
