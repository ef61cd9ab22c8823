package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ccc71.bw.R;
import ccc71.bw.activities.battery_migrate;

import com.google.android.gms.wearable.Node;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import lib3c.ui.widgets.lib3c_button;

/**
 * Lists migration records; the first entry is the reference whose time range the others are
 * checked against.
 */
public final class HistoryMigrateAdapter extends BaseAdapter implements View.OnClickListener {

	public ArrayList items;
	public Context context;
	public WeakReference activityRef;
	public Node localNode;

	@Override
    public int getCount() {
		return items.size();
	}

	@Override
    public Object getItem(int position) {
		return items.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 *
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible.
	 * @param parent
	 *            The parent that this view will eventually be attached to.
	 * @return A view corresponding to the data at the specified position.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse a recycled view if we have one, or inflate a new one.
		final View view;
		if (convertView==null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.history_migrate_item, parent, false);
		}
		else {
			view = convertView;
		}

		// Requires a non-empty list; every row reads entry 0.
		MigrationRecord top = (MigrationRecord) items.get(0);
		MigrationRecord item = (MigrationRecord) items.get(position);
		TextView nameView = (TextView) view.findViewById(R.id.db_name);
		nameView.setText(item.name);
		TextView tv = (TextView) view.findViewById(R.id.db_records);
		tv.setText(item.records+" "+context.getString(R.string.text_records));
		tv = (TextView) view.findViewById(R.id.db_oldest);
		tv.setText(DateFormats.format(null, new Date(item.oldest)));
		tv = (TextView) view.findViewById(R.id.db_newest);
		tv.setText(DateFormats.format(null, new Date(item.newest)));
		
		lib3c_button button = (lib3c_button) view.findViewById(R.id.b_load);
		// The row's record travels in the button tag to onClick.
		button.setTag(item);
		button.setOnClickListener(this);
		// The local node's own row gets no load button and is disabled.
		if (localNode != null && localNode.getId().equalsIgnoreCase(item.name)) {
			button.setVisibility(View.GONE);
			nameView.setText(localNode.getDisplayName());
			nameView.setVisibility(View.GONE);
			view.setEnabled(false);
		}
		else {
			nameView.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			view.setEnabled(true);
		}

		// records overlapping the first entry's time range cannot be loaded
		tv = (TextView) view.findViewById(R.id.tv_overlap);
		if (position != 0) {
			// Comparisons are strict, so ranges that only touch do not overlap: a first entry of
			// 100 to 200 and an item of 200 to 300 count as separate.
			if (item.newest > top.oldest && item.oldest < top.newest) {
				tv.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);
			}
			else {
				tv.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			}
		}
		else {
			// The first entry is the reference itself and never gets a load button.
			tv.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
		}
		// without a connected watch there is nothing to load into
		if (localNode == null)
			button.setVisibility(View.GONE);
		
		return view;
	}
	
	/*
	 * Button onClick listener
	 */
	@Override
    public void onClick(View v) {
		MigrationRecord item = (MigrationRecord) v.getTag();
		final battery_migrate activity = (battery_migrate) activityRef.get();
		
		// The activity is held weakly; a collected or finishing activity gets no dialog.
		if (activity == null || activity.isFinishing())
			return;
		
		new YesNoDialog(activity, activity.getString(R.string.text_migrate_warning, item.records, localNode.getDisplayName()), new MigrateClickListener(HistoryMigrateAdapter.this, activity, item, 0));
	}

}
