package lib3c.service.watcher.data.conditions;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

/**
 * base class for watcher conditions
 */
public abstract class lib3c_condition {

    /**
     * Build a condition from a string
     *
     * @param string the string returned by toString for the condition
     * @return the built condition
     */
    public static lib3c_condition fromString(String string) {
        lib3c_condition condition = null;
        if (string != null) {
            // find class and data separator
            int pos = string.lastIndexOf('_');

            // separator found
            if (pos != -1) {
                try {
                    // Condition classes need a public no-argument constructor. Any failure, such
                    // as an unknown class, a missing constructor or bad data, is logged and null
                    // is returned. Null input also returns null.
                    Class<?> cl = Class.forName(string.substring(0, pos));
                    Constructor<?> ctor = cl.getConstructor();
                    condition = (lib3c_condition) ctor.newInstance();
                    condition.fromData(string.substring(pos+1));
                } catch (Exception e) {
                    Log.e("3c.watcher", "at_condition.fromString(" + string + ") failed", e);
                    condition = null;
                }
            }
        }
        return condition;
    }

    /**
     * load the data from a data string
     * @param data the data
     */
    public abstract void fromData(String data);

    /**
     * @return the data as string
     */
    public abstract String toData();

    /**
     * @return telling whether the condition is true or not
     */
    public abstract boolean isTrue();

    /**
     * @return whether this condition depends on the running app
     */
    public abstract boolean onApp();

    /**
     * @return whether this condition depends on the battery
     */
    public abstract boolean onBattery();

    /**
     * Get summary for this condition
     *
     * @param context the context to use
     * @return the summary for this condition
     */
    public abstract String getSummary(Context context);

    /**
     * Get name for this condition
     *
     * @param context the context to use
     * @return the name for this condition
     */
    public abstract String getName(Context context);

    /**
     * @return the object as string
     */
    @NonNull
    @Override
    public String toString() {
        // The format is the full class name, '_', then the data, which is exactly what fromString
        // parses back.
        return this.getClass().getName() + "_" + toData();
    }
}
