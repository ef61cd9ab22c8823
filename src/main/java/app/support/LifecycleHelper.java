package app.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

/**
 * Helper class to provide Lifecycle utilities.
 */
public abstract class LifecycleHelper {

    /**
     * Retrieves the lifecycle from a LifecycleRegistryOwner.
     *
     * @param owner The lifecycle registry owner.
     * @return The associated lifecycle.
     */
    public static Lifecycle getLifecycle(LifecycleRegistryOwner owner) {
        // Delegates to getLifecycle on the owner; a null owner throws NullPointerException.
        return owner.getLifecycle();
    }
}
