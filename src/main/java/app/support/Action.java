package app.support;

/**
 * A deferred UI action, run when its turn comes.
 */
public abstract class Action implements Runnable {
}
