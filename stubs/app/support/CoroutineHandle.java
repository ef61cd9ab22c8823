// Stand-in for the kotlinx.coroutines view of a running coroutine as a handle (its Job role).
package app.support;

public interface CoroutineHandle {
}
