package app.support;

/**
 * Owner of the condition rows of the alert editor; a row adds and removes rows through it.
 */
public interface ConditionChangeListener {
}
