/*
 * Holds one battery's stored settings, capacities, charge thresholds, totals and use dates, plus
 * the unstored analysis state. Value comparison covers every stored column.
 */
package app.support;

import java.util.Date;

/**
 * One row of the batteries table. Rates are in hundredths of percent per hour.
 */
public final class Battery {
    /**
     * -1 while no row id has been assigned.
     */
    public int id = -1;
    public String name;
    public int color;
    public int originalMah;
    public int measuredMah;
    public int inUseMah;
    public int measuredMah2;
    public int inUseMah2;
    public int aging;
    public int minPercent;
    public int maxPercent;
    public int minPercent2;
    public int maxPercent2;
    public int minVoltage;
    public int maxVoltage;
    public int minVoltageRef;
    public int maxVoltageRef;
    public int precision;
    public int chgOn;
    public int chgOff;
    public int disOn;
    public int disOff;
    public int chgOn2;
    public int chgOff2;
    public int disOn2;
    public int disOff2;
    public long totalMah;
    public long totalCycles;
    public long totalPercent;
    /**
     * Compared through its toString text, since BatteryEstimate defines no equals.
     */
    public BatteryEstimate estimate;
    public Date useStart;
    public Date lastUseStart;
    public Date lastUseEnd;
    // analysis state, not stored
    public int state;

    /**
     * Compares the stored columns, so BatteryStore.updateBattery can skip unchanged rows.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Battery))
            return false;
        Battery b = (Battery) o;
        // Two estimates with the same field values give the same text and so count as equal.
        return id == b.id && same(name, b.name) && color == b.color
                && originalMah == b.originalMah && measuredMah == b.measuredMah && inUseMah == b.inUseMah
                && measuredMah2 == b.measuredMah2 && inUseMah2 == b.inUseMah2 && aging == b.aging
                && minPercent == b.minPercent && maxPercent == b.maxPercent
                && minPercent2 == b.minPercent2 && maxPercent2 == b.maxPercent2
                && minVoltage == b.minVoltage && maxVoltage == b.maxVoltage
                && minVoltageRef == b.minVoltageRef && maxVoltageRef == b.maxVoltageRef && precision == b.precision
                && chgOn == b.chgOn && chgOff == b.chgOff && disOn == b.disOn && disOff == b.disOff
                && chgOn2 == b.chgOn2 && chgOff2 == b.chgOff2 && disOn2 == b.disOn2 && disOff2 == b.disOff2
                && totalMah == b.totalMah && totalCycles == b.totalCycles && totalPercent == b.totalPercent
                && same(estimate == null ? null : estimate.toString(), b.estimate == null ? null : b.estimate.toString())
                && same(useStart, b.useStart) && same(lastUseStart, b.lastUseStart) && same(lastUseEnd, b.lastUseEnd);
    }

    private static boolean same(Object a, Object b) {
        // Null equals only null; otherwise the value's own equals decides.
        return a == null ? b == null : a.equals(b);
    }
}
