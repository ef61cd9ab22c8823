// Stand-in for the event transport runtime made from its parts.
package app.support;

/**
 * Only keeps its parts, unlike the library runtime, which schedules stored contexts when built.
 */
public final class EventRuntime {
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final EventStore eventStore;
    public final Uploader uploader;
    public final Receiver initializer;

    public EventRuntime(TimeSource wallClock, TimeSource monotonicClock, EventStore eventStore, Uploader uploader, Receiver initializer) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.initializer = initializer;
    }
}
