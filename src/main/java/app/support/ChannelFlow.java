/*
 * Base for flows whose values come from a channel producer that subclasses supply through produce.
 * collect runs a CollectAction for this flow and the collector inside a ScopedCoroutine built on
 * the caller's continuation. toString describes the block and the non-default settings.
 */
package app.support;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.ProducerScope;
import java.util.ArrayList;

public abstract class ChannelFlow implements Flow {
	public final CoroutineContext context;
	public final int capacity;
	public final int onBufferOverflow;
	public final Block block;

	public abstract Object produce(ProducerScope scope, Continuation continuation);

	/**
	 * Lists only settings that differ from their defaults: context unless EmptyCoroutineContext,
	 * capacity unless -3, and onBufferOverflow unless 1. For example, a subclass named Sub with
	 * capacity 64 and the other values at default yields Sub[capacity=64].
	 */
	public final String argsString() {
		ArrayList props = new ArrayList(4);
		EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
		CoroutineContext context = this.context;
		if (context != emptyContext) {
			props.add("context=" + context);
		}

		int value = this.capacity;
		if (value != -3) {
			props.add("capacity=" + value);
		}

		value = this.onBufferOverflow;
		if (value != 1) {
			props.add("onBufferOverflow=".concat(Strings.overflowName(value)));
		}

		StringBuilder builder = new StringBuilder();
		builder.append(this.getClass().getSimpleName());
		builder.append('[');
		builder.append(Joiner.joinToString(props, null, null, null, 62));
		builder.append(']');
		return builder.toString();
	}

	@Override
	public final Object collect(FlowCollector collector, Continuation continuation) {
		CollectAction action = new CollectAction(null, this, collector);
		ScopedCoroutine scope = new ScopedCoroutine(continuation, continuation.getContext());
		Object state = Lib3cUtils.runSuspendBlock(scope, scope, action);
		// Passes the suspension marker through so the caller suspends; any other outcome means
		// collection finished, and Unit is returned.
		return state == CoroutineState.COROUTINE_SUSPENDED ? state : Unit.INSTANCE;
	}

	@Override
	public final String toString() {
		StringBuilder result = new StringBuilder();
		result.append("block[");
		result.append(this.block);
		result.append("] -> ");
		result.append(this.argsString());
		return result.toString();
	}

	public ChannelFlow(Block block, CoroutineContext context, int capacity, int onBufferOverflow) {
		this.context = context;
		this.capacity = capacity;
		this.onBufferOverflow = onBufferOverflow;
		this.block = block;
	}
}
