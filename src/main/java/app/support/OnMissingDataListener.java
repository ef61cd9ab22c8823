package app.support;

/**
 * Told when the history shows a gap of missing data.
 */
public interface OnMissingDataListener {
}
