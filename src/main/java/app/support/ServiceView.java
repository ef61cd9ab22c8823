package app.support;

import android.content.Context;

/**
 * Declares what callers need from a host: context, finishing check, refresh, reset, display.
 */
public interface ServiceView {
    Context getApplicationContext();

    boolean isFinishing();

    void refresh();

    void reset();

    void display(AdsRemovalCallback panel);
}
