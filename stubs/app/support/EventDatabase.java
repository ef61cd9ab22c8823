// Stand-in for the event transport database store made from its parts; the package name source
// is kept to be read when needed.
package app.support;

public final class EventDatabase {
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final Cache cache;
    public final Config config;
    public final Getter packageName;

    public EventDatabase(TimeSource wallClock, TimeSource monotonicClock, Cache cache, Config config, Getter packageName) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.cache = cache;
        this.config = config;
        this.packageName = packageName;
    }
}
