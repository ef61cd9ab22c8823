/*
 * Implementers redraw from their current data when refresh is called; nothing is returned.
 */
package app.support;

/**
 * A tab that can redraw its data in place when the host is told the data changed.
 */
public interface RefreshableFragment {
    void refresh();
}
