/*
 * Supplies the label and summary for a battery-temperature condition whose summary formats the
 * inherited integer data in the user's temperature unit.
 */
package ccc71.bw.data.conditions;

import android.content.Context;

import app.support.AppState;

import lib3c.service.watcher.data.conditions.lib3c_condition_battery_int;

public class at_condition_battery_temperature_high extends lib3c_condition_battery_int {
    @Override
    public final String getName(Context context) {
        return "batt temp >= ";
    }

    @Override
    public final String getSummary(Context context) {
        // The unit is read on every call, so the summary follows a unit change.
        int unit = AppState.getTemperatureUnit(context);
        return getName(context) + AppState.formatTemperature(unit, data);
    }

    @Override
    public final boolean isTrue() {
        return true;
    }
}
