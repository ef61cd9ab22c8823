/*
 * One listener object covers two unrelated jobs, chosen by kind and working on an owner cast to
 * match. Other kinds, and a "no" answer, are ignored.
 */
package app.support;

import ccc71.bw.data.device_watch_condition;

import lib3c.service.watcher.data.conditions.lib3c_condition_int;
import lib3c.ui.widgets.lib3c_drop_down;

/**
 * Kind 1: a condition row's drop-down, storing the picked index as the row condition's value.
 * Kind 2: the answer to the delete-cycle question of a CapacityFragment.
 */
public final class DropDownListener implements DropDownSelectListener, Callback {
    public final Object owner;
    public final int kind;

    public DropDownListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(lib3c_drop_down dropDown, int position) {
        // The condition is assumed to be an int condition; the picked index is stored as its data.
        if (kind == 1) {
            ((lib3c_condition_int) ((device_watch_condition) owner).condition).data = position;
        }
    }

    @Override
    public final void onResult(boolean yes) {
        if (kind == 2 && yes) {
            // removes the cycle picked in the context menu, then reloads the list
            CapacityFragment fragment = (CapacityFragment) owner;
            // Deletes the cycle row whose id matches the fragment's selectedEntryId.
            fragment.historyReader.getDatabase().delete("cycles", "id = ?", new String[]{String.valueOf(fragment.selectedEntryId)});
            // The list is reloaded so the deleted cycle disappears.
            fragment.startLoadingHistory();
        }
    }
}
