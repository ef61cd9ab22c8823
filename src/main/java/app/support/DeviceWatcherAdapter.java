/*
 * Binds a list of watch conditions to list rows, one row per entry in conditions. getView reads
 * the owning fragment through a weak reference on each call. When the fragment is gone, rows are
 * left blank; otherwise a device_watcher_item row is inflated or reused, styled, and filled with
 * the condition summary, the watch's last trigger time and, when it differs, the matching entry of
 * lastTriggerTimes. The row and its menu icon are tagged with the Watch and send clicks to the
 * fragment, so its click handler can recover the item from the tag.
 */
package app.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import ccc71.bw.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import lib3c.service.watcher.data.conditions.lib3c_condition;

public final class DeviceWatcherAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the fragment alive; getView casts it to
     * WatchListFragment.
     */
    public WeakReference fragment;
    /**
     * Holds Watch objects: getView casts each entry, and its size drives getCount, so it must be
     * set before the list asks for rows.
     */
    public ArrayList conditions;
    /**
     * Per-position trigger times, matched to conditions by index; may be null or shorter than
     * conditions, in which case that row shows no second trigger line.
     */
    public Date[] lastTriggerTimes;

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WatchListFragment owner = (WatchListFragment) fragment.get();
        View result = convertView;
        Watch w = (Watch) conditions.get(position);
        // Without a live fragment a recycled row is returned unchanged, and a plain empty View is
        // created only when there is none and the parent supplies a Context.
        if (owner == null) {
            if (convertView == null && parent != null) {
                Context context = parent.getContext();
                result = new View(context);
            }
        }
        else {
            TextView c;
            ViewGroup vg;
            AppCompatImageView iv;
            FragmentActivity activity = owner.getActivity();
            // A recycled row already has its click listeners and color list from its first
            // inflation, so only its child views are looked up again.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
                iv = vg.findViewById(R.id.menu);
                c = vg.findViewById(R.id.tv_condition);
            }
            else {
                vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.device_watcher_item, null, false);
                ActivityHelper.styleView(activity, vg);
                vg.setOnClickListener(owner);
                iv = vg.findViewById(R.id.menu);
                iv.setOnClickListener(owner);
                c = vg.findViewById(R.id.tv_condition);

                // ColorStateList uses the first state set that matches, so the enabled entry must
                // come first; the empty set then matches every other state.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_enabled}, // enabled
                        new int[] {} // disabled
                };

                // The mask keeps the RGB bits and lowers an opaque alpha to 0x80, so 0xFF336699
                // becomes 0x80336699.
                int[] colors = new int[] {
                        AppState.getSystemColor(),
                        AppState.getSystemColor() & 0x80FFFFFF // for 50%
                };

                ColorStateList list = new ColorStateList(states, colors);
                c.setTextColor(list);
            }

            TextView tv_last_trigger = vg.findViewById(R.id.tv_last_trigger);
            TableRow tr_last_watch_trigger = vg.findViewById(R.id.tr_last_watch_trigger);
            TextView tv_last_watch_trigger = vg.findViewById(R.id.tv_last_watch_trigger);

            // Tags are set before the null check, so a click on any row reports the Watch it
            // currently shows, even null.
            vg.setTag(w);
            iv.setTag(w);
            if (w != null) {
                vg.findViewById(R.id.ll_item).setVisibility(View.VISIBLE);
                lib3c_condition cond = w.condition;
                if (cond != null) {
                    c.setText(cond.getSummary(activity));
                } else {
                    c.setText(owner.getString(R.string.text_n_a));
                }

                // only show triggers later than one hour after the epoch
                if (w.lastTrigger != null && w.lastTrigger.getTime() > 3600000L) {
                    tv_last_trigger.setText(DateFormats.formatDateTime(null, w.lastTrigger));
                } else {
                    tv_last_trigger.setText("");
                }

                // check changes
                boolean hasChanged = false;
                if (lastTriggerTimes != null) {
                    // Both times are cut to whole seconds, and a missing time counts as 0; a gap
                    // above 60 s, such as 1000 s against 1090 s, marks the entry as changed.
                    long timeWatch = w.lastTrigger != null ? w.lastTrigger.getTime() / 1000 : 0;
                    long timeWatching = (lastTriggerTimes.length > position && lastTriggerTimes[position] != null) ? lastTriggerTimes[position].getTime() / 1000 : 0;
                    hasChanged = Math.abs(timeWatching - timeWatch) > 60;
                }

                // display last watching trigger
                if (lastTriggerTimes != null && lastTriggerTimes.length >= position + 1 && lastTriggerTimes[position] != null && lastTriggerTimes[position].getTime() >= 3600000L && hasChanged) {
                    tr_last_watch_trigger.setVisibility(View.VISIBLE);
                    tv_last_watch_trigger.setText(DateFormats.formatDateTime(null, lastTriggerTimes[position]));
                } else {
                    tr_last_watch_trigger.setVisibility(View.GONE);
                }

                // Bit 0 of flags switches the summary between the full and the half-alpha color
                // set up at inflation.
                c.setEnabled((w.flags & 1) != 0);
            }
            result = vg;
        }
        return result;
    }
}
