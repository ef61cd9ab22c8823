// Stand-in for the coroutine context an uncaught exception happened in.
package app.support;

import kotlin.coroutines.CoroutineContext;

public interface ExecutionContext extends CoroutineContext {
}
