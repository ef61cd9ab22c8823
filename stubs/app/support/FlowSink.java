// Stand-in for the collector a suspended flow collection holds on to (a kotlinx FlowCollector,
// here the copied app.support.FlowCollector).
package app.support;

public interface FlowSink extends FlowCollector {
}
