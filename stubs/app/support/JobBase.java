// Stand-in for the place of a kotlinx job in its coroutine context (a CoroutineContext.Element).
package app.support;

import kotlin.coroutines.CoroutineContext;

public interface JobBase extends CoroutineContext.Element {
}
