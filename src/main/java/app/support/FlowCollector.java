package app.support;

import kotlin.coroutines.Continuation;

/**
 * Receives the values emitted by a flow.
 */
public interface FlowCollector
{
    /**
     * value is the emitted value and continuation is the caller's continuation.
     */
    Object emit(final Object value, final Continuation continuation);
}
