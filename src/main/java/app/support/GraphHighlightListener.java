package app.support;

/**
 * Told by the history list and its rows when the shown range or units change.
 */
public interface GraphHighlightListener {
    /**
     * A mA cell was clicked: switch between mA and %/h.
     */
    void toggleMaUnits(boolean showPercent);

    /**
     * The list now shows the records between from and to (ms).
     */
    void highlightRange(long from, long to, boolean redraw);
}
