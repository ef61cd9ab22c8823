package app.support;

/**
 * Stand-in for kotlinx.coroutines DisposableHandle: undoes a registration.
 */
public interface Registration {
    void dispose();
}
