package app.support;

/**
 * Declares nothing beyond CoroutineScope.
 */
public interface Coroutine extends CoroutineScope
{
}
