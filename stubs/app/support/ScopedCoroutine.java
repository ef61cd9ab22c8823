// Stand-in for kotlinx's ScopeCoroutine: the coroutine of a coroutineScope block, completed
// once, in the context of its caller and resuming the caller's continuation.
package app.support;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ScopedCoroutine extends CoroutineJob {
    public final Continuation uCont;
    public final CoroutineContext context;

    public ScopedCoroutine(Continuation uCont, CoroutineContext context) {
        this.uCont = uCont;
        this.context = context;
    }
}
