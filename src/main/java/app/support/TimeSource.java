package app.support;

/**
 * A clock of the event transport, wall or monotonic (ClockSource); no member of it is called.
 */
public interface TimeSource {
}
