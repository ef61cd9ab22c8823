/*
 * An immutable holder for a dialog, two int arrays and a title. The arrays are stored by
 * reference, so later changes to them show through.
 */
package app.support;

/**
 * What a subscription offer shows: its dialog (owner), the subscription's contents and extras,
 * and the product the user asked for (title).
 */
public final class SelectionPayload {
    public final ListDialog owner;
    public final int[] choices;
    public final int[] selections;
    public final String title;

    public SelectionPayload(ListDialog owner, int[] choices, int[] selections, String title) {
        this.owner = owner;
        this.choices = choices;
        this.selections = selections;
        this.title = title;
    }
}
