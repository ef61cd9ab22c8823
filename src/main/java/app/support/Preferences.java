/*
 * The constructor copies every stored value into values and registers itself as a change listener.
 * After that, each change updates or removes a single key. The getters read only the map, under
 * its lock, and return the default when a key is missing. Values are cast to the requested type,
 * so reading a key with the wrong getter throws a ClassCastException, for example getInt on a key
 * that holds a String.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's default shared preferences, with an in-memory copy of every value in values. Writes
 * go through a PrefsEditor, which updates both; changes made elsewhere (settings screens) are
 * copied into values by the change listener.
 */
public final class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SharedPreferences shared;
    public final HashMap<String, Object> values = new HashMap<>();

    public Preferences(Context context) {
        // same file as the settings screens' default preferences
        shared = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        values.putAll(shared.getAll());
        // SharedPreferences keeps listeners only weakly, so this object must stay referenced or
        // the map stops following changes.
        shared.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key comes with a clear() on newer platforms; this method handles it by ignoring
        // it.
        if (key == null) {
            return;
        }
        synchronized (values) {
            // A key that no longer has a value is removed, so the getters fall back to their
            // defaults.
            Map<String, ?> all = sharedPreferences.getAll();
            if (all.containsKey(key)) {
                values.put(key, all.get(key));
            } else {
                values.remove(key);
            }
        }
    }

    public String getString(String key, String def) {
        synchronized (values) {
            // containsKey is used, so a key stored with a null value returns null rather than def.
            return values.containsKey(key) ? (String) values.get(key) : def;
        }
    }

    public int getInt(String key, int def) {
        synchronized (values) {
            Object value = values.get(key);
            return value != null ? (Integer) value : def;
        }
    }

    public long getLong(String key, long def) {
        synchronized (values) {
            Object value = values.get(key);
            return value != null ? (Long) value : def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        synchronized (values) {
            Object value = values.get(key);
            return value != null ? (Boolean) value : def;
        }
    }

    public float getFloat(String key, float def) {
        synchronized (values) {
            Object value = values.get(key);
            return value != null ? (Float) value : def;
        }
    }
}
