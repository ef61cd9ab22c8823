package app.support;

/**
 * A marker shown over the history graph and list.
 */
public final class GraphMarker {
}
