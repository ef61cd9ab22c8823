/*
 * Buffers typed preference changes and writes them in one pass when apply or commit is called.
 * Each setter stores its value under the key and returns the editor for chaining. write copies
 * every change into the Preferences in-memory map and into a SharedPreferences editor, removing
 * keys whose value is null, and then empties the buffer. apply leaves the disk write to run in the
 * background, while commit writes at once and returns whether it succeeded.
 */
package app.support;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects changes to a Preferences store; apply() or commit() writes them to the in-memory
 * values and to the shared preferences file. A null string removes the key.
 */
public final class PrefsEditor {
    public final Preferences prefs;
    /**
     * Keyed by preference name, so setting a key twice keeps only the last value; the order in
     * which keys are written is not fixed.
     */
    public final HashMap<String, Object> changes = new HashMap<>();

    public PrefsEditor(Preferences prefs) {
        this.prefs = prefs;
    }

    public PrefsEditor setString(String key, String value) {
        changes.put(key, value);
        return this;
    }

    public PrefsEditor putInt(String key, int value) {
        changes.put(key, value);
        return this;
    }

    public PrefsEditor putLong(String key, long value) {
        changes.put(key, value);
        return this;
    }

    public PrefsEditor putBoolean(String key, boolean value) {
        changes.put(key, value);
        return this;
    }

    public PrefsEditor putFloat(String key, float value) {
        changes.put(key, value);
        return this;
    }

    public void apply() {
        write().apply();
    }

    public boolean commit() {
        return write().commit();
    }

    private SharedPreferences.Editor write() {
        SharedPreferences.Editor editor = prefs.shared.edit();
        // Holding this lock while the whole batch lands means code locking the same map never sees
        // half of a batch.
        synchronized (prefs.values) {
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                String key = change.getKey();
                Object value = change.getValue();
                if (value == null) {
                    prefs.values.remove(key);
                    editor.remove(key);
                } else {
                    prefs.values.put(key, value);
                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    }
                }
            }
            // Emptied under the lock, so a second apply or commit on this editor sends nothing
            // twice.
            changes.clear();
        }
        return editor;
    }
}
