/*
 * Small static helpers for string joins, listener calls and service lookup.
 */
package app.support;

import java.util.Iterator;
import java.util.ServiceLoader;

import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * String joins and small helpers used by data and library code.
 */
public final class DataAccess {
    public static String join(String first, String second) {
        // Plain concatenation, so a null part shows as "null".
        return first + second;
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String append(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concatenate(Object first, Object second, Object third, Object fourth) {
        // String.valueOf keeps a null first value from failing; it and the others show as "null".
        return String.valueOf(first) + second + third + fourth;
    }

    public static String concat(Object first, Object second, Object third, Object fourth) {
        return String.valueOf(first) + second + third + fourth;
    }

    /**
     * Takes a value whose use was lost; nothing is done with it.
     */
    public static void consume(Object value) {
    }

    /**
     * Tells a death listener that is still referenced (a Runnable) that its binder died.
     */
    public static void check(Object listener) {
        // Any listener that is not a Runnable is ignored.
        if (listener instanceof Runnable) {
            ((Runnable) listener).run();
        }
    }

    /**
     * The main dispatcher factories declared as services on the class path.
     */
    public static Iterator serviceIterator() {
        // Lookup uses the factory's own class loader, so declared factories are found in its class
        // path. The iterator loads lazily, so a bad declaration only fails when it is reached.
        return ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator();
    }
}
