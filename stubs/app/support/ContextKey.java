// Stand-in for a kotlin coroutine context key (CoroutineContext.Key), under its copied name.
package app.support;

import kotlin.coroutines.CoroutineContext;

public interface ContextKey extends CoroutineContext.Key {
}
