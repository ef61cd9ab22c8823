/*
 * Supplies the rows of a list preference's choice dialog: one radio button per entry, checked when
 * the entry equals the current value, with an icon beside it when icons are given.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.bw.R;

import lib3c.ui.settings.prefs.lib3c_list_preference;
import lib3c.ui.widgets.lib3c_image_view;
import lib3c.ui.widgets.lib3c_radio_button;

public class ListDialogAdapter extends BaseAdapter {
    
    public final lib3c_list_preference preference;
    
    public final CharSequence[] entries;
    /**
     * When non-null, it must hold at least one resource per entry; it also chooses the row layout.
     */
    public final int[] icons;
    public final CharSequence value;

    public ListDialogAdapter(lib3c_list_preference preference, CharSequence[] entries, int[] icons, CharSequence value) {
    	this.preference = preference;
        this.entries = entries;
        this.icons = icons;
        this.value = value;
    }

	@Override
    public final int getCount() {
		return entries.length;
	}

	@Override
	public final Object getItem(int position) {
		return entries[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Recycled views are reused as they are; since icons never changes, every row of one
		// adapter has the same layout.
		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(icons != null ? R.layout.lib3c_list_dialog_item : R.layout.lib3c_list_dialog_item_no_icons, parent, false);
		// fill data
		lib3c_radio_button radio = view.findViewById(R.id.rb_item);
		radio.setText(entries[position]);
		radio.setChecked(entries[position].equals(value));
		// The tag carries the row position for the click handler.
		radio.setTag(position);
		radio.setOnClickListener(new ClickDispatcher(2, this, radio));
		lib3c_image_view image = view.findViewById(R.id.iv_preview);
		if (icons != null)
			image.setImageResource(icons[position]);
		// Matches the radio's layout direction to the current configuration, so right-to-left
		// locales lay the row out mirrored.
		radio.setLayoutDirection(parent.getContext().getResources().getConfiguration().getLayoutDirection());
		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
}
