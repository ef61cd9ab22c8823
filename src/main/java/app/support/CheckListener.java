package app.support;

/**
 * Told when a browse row is checked or unchecked.
 */
public interface CheckListener {
}
