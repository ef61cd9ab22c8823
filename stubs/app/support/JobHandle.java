package app.support;

/**
 * Stand-in for the kotlinx.coroutines Job interface as a handle.
 */
public interface JobHandle {
}
