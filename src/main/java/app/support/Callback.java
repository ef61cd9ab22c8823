/*
 * One-method listener for a yes or no answer.
 */
package app.support;

/**
 * Answer of a yes/no question (dialogs, confirmations): true for yes.
 */
public interface Callback {
    void onResult(boolean yes);
}
