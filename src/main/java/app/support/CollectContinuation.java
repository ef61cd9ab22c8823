/*
 * Continuation for Flow.collect: invokeSuspend stores the resumed result, sets the high bit of
 * label to flag a resumed call, and re-enters collect with itself so it continues from its saved
 * state.
 */
package app.support;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
  public FlowSink L$0;
  public int label;
  public Object result;
  public final Flow this$0;

  public CollectContinuation(Flow flow, Continuation continuation) {
    super(continuation);
    this.this$0 = flow;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= Integer.MIN_VALUE;
    return this.this$0.collect(null, this);
  }
}
