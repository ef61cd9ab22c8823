/*
 * Immutable pairing of the task with the values it sends.
 */
package app.support;

/**
 * A HueTask result (what 1) or progress (what 2) on its way to the CallbackHandler.
 */
public final class MessagePayload {
    public final HueTask task;
    /**
     * The varargs array as it was passed; it is empty when no values are given.
     */
    public final Object[] values;

    public MessagePayload(HueTask task, Object... values) {
        this.task = task;
        this.values = values;
    }
}
