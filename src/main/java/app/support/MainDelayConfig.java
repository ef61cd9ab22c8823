/*
 * Defines DELAY_DISABLED as zero in a static initializer. The same initializer also reads the
 * kotlinx.coroutines.main.delay system property and inspects the registered main dispatcher. All
 * of this runs once, when the class is first initialized.
 */
package app.support;

public abstract class MainDelayConfig {

    public static final int DELAY_DISABLED;

    static {
        DELAY_DISABLED = 0;

        // the values below are only read, they are never used
        int availableProcessors = RuntimeInfo.cpuCount;
        String property = null;
        // A security manager may forbid reading system properties. In that case the
        // SecurityException is swallowed and the property is treated as absent.
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignored) {
            // Ignore it
        }
        // Only a property that parses as true, compared case-insensitively, takes the dispatcher
        // branch. Any other value, including null, falls through to DelayDispatcher.INSTANCE.
        if (property != null && Boolean.parseBoolean(property)) {
            DispatcherBase defaultDispatcher = DispatcherRegistry.defaultDispatcher;
            MainDispatcher mainDispatcher = MainDispatchers.mainDispatcher;
            MainDispatcherDelegate impl = ((MainDispatcherDelegate) mainDispatcher).dispatcher;
            if (!(mainDispatcher instanceof MainDispatcherImpl)) {
                DelayDispatcher delayDispatcher = DelayDispatcher.INSTANCE;
            } else {
                MainDispatcherImpl delayDispatcher = (MainDispatcherImpl) mainDispatcher;
            }
        } else {
            DelayDispatcher delayDispatcher = DelayDispatcher.INSTANCE;
        }
    }
}
