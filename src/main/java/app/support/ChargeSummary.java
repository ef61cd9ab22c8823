/*
 * Mutable totals filled in while the capacity analysis walks the records.
 */
package app.support;

/**
 * Running totals of the capacity analysis (BatteryTask type 2): the newest record seen, the
 * record rates are measured from, and the summed level changes (percent x 100 x 3600) per
 * charge/discharge and screen state.
 */
public final class ChargeSummary {
    public BatteryRecord latest;
    public BatteryRecord reference;
    /**
     * Each total is split by screen on or off.
     */
    public float dischargeOn;
    public float dischargeOff;
    public float chargeOn;
    public float chargeOff;
}
