/*
 * Supplies the label and summary for a battery plug-state condition, both taken from string
 * resources of the given context.
 */
package ccc71.bw.data.conditions;

import android.content.Context;

import ccc71.bw.R;

import lib3c.service.watcher.data.conditions.lib3c_condition_battery_int;

public class at_condition_battery_plug extends lib3c_condition_battery_int {
    @Override
    public final String getName(Context context) {
        return context.getString(R.string.text_batt_plug_state);
    }

    @Override
    public final String getSummary(Context context) {
        // The inherited data value picks the summary: 0, 1, 2 and 3 each have their own
        // plugged-state string, and any other value, negatives included, falls to the unplugged
        // string.
        switch (data) {
            case 0:
                return context.getString(R.string.battery_plugged_ac);
            case 1:
                return context.getString(R.string.battery_plugged_usb);
            case 2:
                return context.getString(R.string.battery_plugged_wireless);
            case 3:
                return context.getString(R.string.text_marker_plugged);
            default:
                return context.getString(R.string.battery_unplugged);
        }
    }

    @Override
    public final boolean isTrue() {
        return true;
    }
}
