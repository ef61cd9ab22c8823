// Stand-in for kotlin's Intrinsics.checkNotNullExpressionValue as the copied code names it: a
// platform call that must not answer null.
package app.support;

public final class ShellUtils {
    public static void checkNotNullValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
