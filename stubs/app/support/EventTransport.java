// Stand-in for an event transport factory: the encodings it offers, its context and runtime.
package app.support;

import java.util.Set;

public final class EventTransport {
    public final Set encodings;
    public final JobContext context;
    public final TransportRuntime runtime;

    public EventTransport(Set encodings, JobContext context, TransportRuntime runtime) {
        this.encodings = encodings;
        this.context = context;
        this.runtime = runtime;
    }
}
