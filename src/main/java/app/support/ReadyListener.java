/*
 * A callback base whose one method receives whether the awaited data became ready.
 */
package app.support;

/**
 * Told once the data it waits for (history, favorites, an export) is ready.
 */
public abstract class ReadyListener {
    public abstract void onReady(boolean ready);
}
