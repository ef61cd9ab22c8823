package app.support;

/**
 * Stand-in for a kotlin suspend lambda of one receiver taking its continuation.
 */
public interface SuspendBlock {
    Object invoke(Object receiver, Object continuation);
}
