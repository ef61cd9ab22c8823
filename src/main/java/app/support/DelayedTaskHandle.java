/*
 * A marker subtype of TaskHandle that adds no members of its own.
 */
package app.support;

public interface DelayedTaskHandle extends TaskHandle {
}
