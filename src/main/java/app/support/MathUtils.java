/*
 * Integer scaling helper used for unit conversions.
 */
package app.support;

/**
 * Integer arithmetic helpers.
 */
public final class MathUtils {
    /**
     * value * mul / div + add, in integer arithmetic (e.g. tenths of °C to tenths of °F with 9, 5, 320)
     */
    public static int mulDivAdd(int value, int mul, int div, int add) {
        // Multiplying before dividing keeps precision: 250 * 9 / 5 + 320 = 770 (25.0 °C is 77.0
        // °F). The division truncates toward zero, and value * mul can overflow int.
        return value * mul / div + add;
    }
}
