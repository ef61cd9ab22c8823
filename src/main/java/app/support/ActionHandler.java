/*
 * A callback that learns only whether an operation succeeded, with no result data.
 */
package app.support;

/**
 * Told the outcome of an operation: a billing connection or query, a confirmation, a broadcast
 * action (lib3c_ui_receiver.actionHandlers).
 */
public interface ActionHandler {
    void onResult(boolean success);
}
