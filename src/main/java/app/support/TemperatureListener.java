package app.support;

/**
 * Owner of a temperature picker: the picker stores a changed value in the owner's condition
 * through TemperatureTask.
 */
public interface TemperatureListener {
}
