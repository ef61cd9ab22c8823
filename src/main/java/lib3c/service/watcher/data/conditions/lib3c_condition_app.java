/*
 * Watcher condition that holds when the package in the shared static running_app matches one of
 * the packages in its data. The data has the form packages:label, with the packages joined by '+'.
 * getAppName returns the part after the first colon, and getPackageNames returns the split part
 * before it.
 */
package lib3c.service.watcher.data.conditions;

import android.content.Context;

import app.support.Lib3cUtils;

import ccc71.bw.R;

/**
 * Condition for currently running app
 */

public class lib3c_condition_app extends lib3c_condition_string {

    /**
     * Compared by isTrue; while it is null, every instance of this condition is false.
     */
    public static String running_app = null;

    /**
     * @return whether this condition depends on the running app
     */
    @Override
    public boolean onApp() {
        return true;
    }
    
    /**
     * @return whether this condition depends on the battery
     */
    @Override
    public boolean onBattery() {
    	return false;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.text_current_app);
    }

    public String getAppName(Context context) {
        if (data == null)
            return context.getString(R.string.text_n_a);
        // For "a.b+c.d:Label" this gives "Label"; data without a colon is returned whole.
        int pos = data.indexOf(":");
        if (pos != -1)
            return data.substring(pos + 1);
        return data;
    }

    public String[] getPackageNames() {
        if (data == null)
            return null;
        // For "a.b+c.d:Label" this gives {"a.b", "c.d"}; data without a colon becomes a
        // one-element array.
        int pos = data.indexOf(":");
        if (pos != -1)
            return Lib3cUtils.splitString(data.substring(0, pos), '+');
        return new String[] {data};
    }

    @Override
    public String getSummary(Context context) {
        return getName(context) + ": " + getAppName(context);
    }

    @Override
    public boolean isTrue() {
        if (running_app == null)
            return false;
        String[] packageNames = getPackageNames();
        if (packageNames == null)
            return false;
        for (String packageName : packageNames)
            if (running_app.equals(packageName))
                return true;
        return false;
    }
}
