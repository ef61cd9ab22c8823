/*
 * Running minimum and maximum of each history quantity, so the graph axes can be scaled from them.
 */
package app.support;

/**
 * Bounds of the loaded battery history, used to scale the graphs. Each bound starts at a sentinel
 * that any real value replaces; BatteryTask swaps the untouched ones for defaults.
 */
public final class BatteryLimits {
    /**
     * The first voltage 3800 replaces both sentinels, leaving min and max at 3800 until another
     * reading widens them.
     */
    public int minVoltage = Integer.MAX_VALUE;
    public int maxVoltage = Integer.MIN_VALUE;
    public int minCurrent = Integer.MAX_VALUE;
    public int maxCurrent = Integer.MIN_VALUE;
    public int minLevel = Integer.MAX_VALUE;
    public int maxLevel = Integer.MIN_VALUE;
    public float minTemperature = Float.MAX_VALUE;
    /**
     * -Float.MAX_VALUE is the lowest float; Float.MIN_VALUE would be the smallest positive one.
     */
    public float maxTemperature = -Float.MAX_VALUE;
    // hundredths of percent per hour
    public float minRate = Float.MAX_VALUE;
    public float maxRate = -Float.MAX_VALUE;
}
