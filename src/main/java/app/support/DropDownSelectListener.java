/*
 * A single-method callback, so it can be given as a lambda.
 */
package app.support;

import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Told when an entry of a drop-down is picked; position is the entry's index.
 */
public interface DropDownSelectListener {
    void onItemSelected(lib3c_drop_down dropDown, int position);
}
