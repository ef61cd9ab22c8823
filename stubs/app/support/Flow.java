// Stand-in for kotlinx.coroutines.flow.Flow, collected by the copied app.support.FlowCollector
// (the real Flow takes the real FlowCollector, which the copy shadows).
package app.support;

import kotlin.coroutines.Continuation;

public interface Flow {
    Object collect(FlowCollector collector, Continuation continuation);
}
