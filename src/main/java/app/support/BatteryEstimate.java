/*
 * Holds a capacity estimate and serialises it to the underscore-separated text stored in the
 * estimate_data column.
 */
package app.support;

/**
 * Capacity estimate kept with a battery (estimate_data column).
 */
public final class BatteryEstimate {
    public long timestamp;
    public int sourceId;
    public int capacity;
    public float minPercent;
    public float maxPercent;
    public float minPercent2;
    public float maxPercent2;

    /**
     * millis_source_max_min_max2_capacity_min2, the layout BatteryStore.batteryFromCursor reads.
     */
    @Override
    public String toString() {
        // Floats print with a decimal point: timestamp 1000, source 2, max 95, min 10, max2 0,
        // capacity 3000, min2 0 give 1000_2_95.0_10.0_0.0_3000_0.0.
        return timestamp + "_" + sourceId + "_" + maxPercent + "_" + minPercent + "_" + maxPercent2 + "_" + capacity + "_" + minPercent2;
    }
}
