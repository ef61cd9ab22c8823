/*
 * List adapter with extra base-adapter behaviour and an explicit count method.
 */
package app.support;

import android.widget.ListAdapter;

public interface CountedListAdapter extends ListAdapter, BaseAdapterExtra {
    int count();
}
