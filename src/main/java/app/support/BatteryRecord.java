/*
 * Carries one history sample as read from the table, plus fields that the loaders and views fill
 * in later.
 */
package app.support;

import java.util.Date;

/**
 * One battery_history row, plus the values derived from it for display. The rates are in
 * hundredths of percent per hour.
 */
public final class BatteryRecord {
    public Date date;
    public int level;
    public int voltage;
    // degrees Celsius, stored in tenths in the table
    public float temperature;
    public int current;
    // 0 unplugged, 1 AC, 2 USB, 4 wireless
    public byte plugged;
    public boolean screenOn;
    // second battery level (percent2 column)
    public int normalizedLevel;
    // second battery current in mA (current2 column)
    public int altVoltage;
    // 0 none, 1 restart, 2 reboot
    public int reset;

    // computed by BatteryHistoryDatabase.loadHistory
    public int instantRate;
    public int averageRate;

    // graph state
    public boolean marked;
    public boolean changedLevel;
    public boolean highlighted;
    public int secondCharge;

    // history row state
    public boolean hasTopBar;
    public boolean topBarActive;
    public boolean bottomBarActive;

    // summary values built by HistoryDataLoader
    public int chargeRate;
    public int capacityRate;
    public int drain;
    public int drainRate;
    public float power;
    public boolean forced;
    public boolean partial;
    public String label;
    public boolean pluggedChanged;
    public boolean statusChanged;

    // set when data is missing before this record
    public boolean gap;

    public BatteryRecord(long timestamp, int level, int voltage, float temperature, int current, byte plugged, boolean screenOn, int level2, int current2, int reset) {
        // The timestamp is in milliseconds since the epoch, as Date takes it.
        this.date = new Date(timestamp);
        this.level = level;
        this.voltage = voltage;
        this.temperature = temperature;
        this.current = current;
        this.plugged = plugged;
        this.screenOn = screenOn;
        // level2 and current2 are stored under these field names.
        this.normalizedLevel = level2;
        this.altVoltage = current2;
        this.reset = reset;
    }

    /**
     * Only the date is set; every other value stays at zero, false or null.
     */
    public BatteryRecord(Date date) {
        this.date = date;
    }
}
