/*
 * Abstract integer condition that always reports a dependence on the battery; subclasses inherit
 * that answer.
 */
package lib3c.service.watcher.data.conditions;

/**
 * Integer condition on the battery state
 */

public abstract class lib3c_condition_battery_int extends lib3c_condition_int {

    /**
     * @return whether this condition depends on the battery
     */
    @Override
    public boolean onBattery() {
        return true;
    }
}
