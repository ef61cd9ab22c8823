// Stand-in for kotlin's ContinuationImpl as the copied code names it: the state machine of a
// suspend function, resumed through invokeSuspend.
package app.support;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class ContinuationBase extends ContinuationImpl {
    public ContinuationBase(Continuation completion) {
        super(completion);
    }
}
