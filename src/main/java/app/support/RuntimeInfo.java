/*
 * Holds the available processor count, read once at class initialization.
 */
package app.support;

public abstract class RuntimeInfo {
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
}
