/*
 * ChannelBase subclass that adds the CoroutineHandle type and passes context and active straight
 * to its parent.
 */
package app.support;

import kotlin.coroutines.CoroutineContext;

public class ContextualChannel extends ChannelBase implements CoroutineHandle {
	 public ContextualChannel(CoroutineContext context, boolean active) {
	      super(context, active);
	   }
}
