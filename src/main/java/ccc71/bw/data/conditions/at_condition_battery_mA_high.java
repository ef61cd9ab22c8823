/*
 * Supplies the label and summary for a battery-current condition; the summary is the label
 * followed by the inherited integer data, so 500 reads "mA >= 500".
 */
package ccc71.bw.data.conditions;

import android.content.Context;

import lib3c.service.watcher.data.conditions.lib3c_condition_battery_int;

public class at_condition_battery_mA_high extends lib3c_condition_battery_int {
    @Override
    public final String getName(Context context) {
        return "mA >= ";
    }

    @Override
    public final String getSummary(Context context) {
        return "mA >= " + data;
    }

    @Override
    public final boolean isTrue() {
        return true;
    }
}
