// Stand-in for the suspend lambda of kotlinx's ChannelFlow.collect. There is no channel here:
// the flow's block sends its values straight to the collector.
package app.support;

public final class CollectAction implements SuspendBlock {
    public final Object completion;
    public final ChannelFlow flow;
    public final FlowCollector collector;

    public CollectAction(Object completion, ChannelFlow flow, FlowCollector collector) {
        this.completion = completion;
        this.flow = flow;
        this.collector = collector;
    }

    @Override
    public Object invoke(Object receiver, Object continuation) {
        return flow.block.invoke(collector, continuation);
    }
}
