/*
 * Throws a NullPointerException, with no message, when the value is null.
 */
package app.support;

public final class NullChecks {
    public static void check(Object value) {
        if (value == null)
            throw new NullPointerException();
    }
}
