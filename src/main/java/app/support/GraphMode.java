package app.support;

/**
 * Graph types of the history graph, in the order of AppState.graphTitles and of the
 * PREFSKEY_SHOW_GRAPH1 values "0" to "5".
 */
public enum GraphMode {
    // battery level in percent
    Percent,
    // drain or charge current in mA
    Consumption,
    // temperature in tenths of the selected unit
    Temperature,
    // voltage in mV
    Voltage,
    // power in mW
    ConsumptionW,
    // level rate in hundredths of percent per hour
    PercentHour
}
