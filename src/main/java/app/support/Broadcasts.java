package app.support;

/**
 * Marker interface with no members.
 */
public interface Broadcasts {
}
