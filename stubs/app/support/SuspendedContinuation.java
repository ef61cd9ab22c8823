// Stand-in for kotlinx's CancellableContinuation as the copied code names it: a suspended caller
// resumed with a result.
package app.support;

import kotlin.coroutines.Continuation;

public interface SuspendedContinuation extends Continuation {
}
