package app.support;

import kotlin.coroutines.Continuation;

/**
 * Receives the values emitted by a flow.
 */
public interface FlowCollector
{
    /**
     * p0 is the emitted value and p1 is the caller's continuation.
     */
    Object emit(final Object p0, final Continuation p1);
}
