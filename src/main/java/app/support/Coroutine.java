/*
 * Marker interface: a CoroutineScope with no extra members.
 */
package app.support;

import kotlinx.coroutines.CoroutineScope;

public interface Coroutine extends CoroutineScope
{
}
