/*
 * Four callbacks, one on a background thread and one on the main thread for each of screen off and
 * screen on.
 */
package app.support;

/**
 * Told by lib3c_screen_receiver (through ListTask) when the screen goes off or on: first on a
 * background thread, then on the main thread.
 */
public interface ScreenListener {
    void onScreenOffBackground();

    void onScreenOnBackground();

    void onScreenOff();

    void onScreenOn();
}
