package app.support;

/**
 * Stand-in for kotlin's ExceptionsKt.addSuppressed.
 */
public final class ExceptionUtils {
    public static void addSuppressed(Throwable target, Throwable exception) {
        if (target != exception) {
            target.addSuppressed(exception);
        }
    }
}
