// Stand-in for an event transport backend made for one context (application context, clocks,
// name). No endpoint is reachable here, so it sends nothing.
package app.support;

public class TransportBackend {
    public final BackendContext context;

    public TransportBackend(BackendContext context) {
        this.context = context;
    }
}
