/*
 * Caches the value of a wrapped provider. get calls the provider only while nothing is cached,
 * under the object lock. It stores the result in a volatile field and then drops the provider.
 * asLazy and asProvider return a provider that already has the needed type as it is, and wrap
 * anything else.
 */
package app.support;

public final class ScopedProvider implements InstanceProvider, LazyValue {

    /**
     * Sentinel distinct from every provided value, so a null result is cached like any other.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile InstanceProvider provider;

    public volatile Object instance = UNINITIALIZED;

    public ScopedProvider(InstanceProvider provider) {
        this.provider = provider;
    }
    
    public static LazyValue asLazy(InstanceProvider provider) {
        if (provider instanceof LazyValue) {
            return (LazyValue) provider;
        }

        return new ScopedProvider(provider);
    }
    
    public static InstanceProvider asProvider(InstanceProvider provider) {
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        
        return new ScopedProvider(provider);
    }

    @Override
    public Object get() {
        // The fast path reads the volatile field without locking; the lock is taken only while
        // uninitialized, and the value is read again inside it in case another thread finished
        // first.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // The lock is reentrant, so provider.get can call back into this get on the
                    // same thread and store a value first; a different outer result is then
                    // rejected.
                    Object current = instance;
                    if (current != UNINITIALIZED && current != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                                + current + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    instance = result;
                    /*
                     * Null out the reference to the provider. We are never going to need it again, so we can make it
                     * eligible for GC.
                     */
                    provider = null;
                }
            }
        }
        return result;
    }
}
