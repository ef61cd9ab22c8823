/*
 * The default casts the implementer to device_watch_condition and its condition to
 * lib3c_condition_int, so any other implementer gets a ClassCastException.
 */
package app.support;

import ccc71.bw.data.device_watch_condition;

import lib3c.service.watcher.data.conditions.lib3c_condition_int;

/**
 * Told off the UI thread when a seek value bar changes; the editor row keeps the value in its int
 * condition.
 */
public interface ValueChangedListener {
    default void onValueChanged(int value) {
        ((lib3c_condition_int) ((device_watch_condition) this).condition).data = value;
    }
}
