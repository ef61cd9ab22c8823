package app.support;

/**
 * Stand-in for a channel's onUndeliveredElement handler.
 */
public interface ElementHandler {
    void invoke(Object element);
}
