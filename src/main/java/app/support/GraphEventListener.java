/*
 * Hands the context menu selections of a graph view to its owner.
 */
package app.support;

import android.view.MenuItem;

/**
 * The owner of a graph view: it handles the items of the graph's context menu.
 */
public interface GraphEventListener {
    boolean onContextItemClicked(MenuItem item);
}
