// Stand-in for the kotlinx.coroutines coroutine base a channel coroutine extends
// (AbstractCoroutine): its parent context and whether it starts active.
package app.support;

import kotlin.coroutines.CoroutineContext;

public class ChannelBase {
    public final CoroutineContext parentContext;
    public volatile boolean active;

    public ChannelBase(CoroutineContext parentContext, boolean active) {
        this.parentContext = parentContext;
        this.active = active;
    }
}
