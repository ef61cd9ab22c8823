/*
 * Adapts one of three sources to ccc71_history_row views. The constructor picks the source: the
 * history view's records or text lines, or a list of charge cycles. getCount and getItem test the
 * sources in the same order (cycles, then records, then text lines), so a row's position always
 * maps to the source that getCount counted.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import lib3c.app.battery.widgets.ccc71_history_row;
import lib3c.app.battery.widgets.ccc71_history_view;

/**
 * Rows of a history list: the records of a ccc71_history_view (newest first) or its text lines,
 * or the charge cycles of the capacity screen, each row tagged with its cycle.
 */
public final class HistoryAdapter extends BaseAdapter {
    public final Context context;
    public final ccc71_history_view historyView;
    public final boolean showMA;
    // kept from construction: the history view builds a new list before its next adapter
    public final ArrayList records;
    /**
     * These are the view's text lines, used only when it has no record list.
     */
    public final String[] textLines;
    public final ArrayList<BatteryCycle> cycles;

    public HistoryAdapter(ccc71_history_view historyView, boolean showMA) {
        this.context = historyView.getContext();
        this.historyView = historyView;
        this.showMA = showMA;
        this.records = historyView.displayList;
        this.textLines = historyView.textLines;
        this.cycles = null;
    }

    public HistoryAdapter(Context context, ArrayList<BatteryCycle> cycles) {
        this.context = context;
        this.historyView = null;
        this.showMA = true;
        this.records = null;
        this.textLines = null;
        this.cycles = cycles;
    }

    @Override
    public final int getCount() {
        // Cycles win over the other sources, since the cycle constructor leaves the other two
        // null.
        if (cycles != null)
            return cycles.size();
        if (records != null)
            return records.size();
        if (textLines != null)
            return textLines.length;
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        if (cycles != null)
            return cycles.get(position);
        // The records are read back to front, so the newest comes first; with 5 records, position
        // 0 reads index 4 and position 4 reads index 0.
        if (records != null)
            return records.get(records.size() - 1 - position);
        if (textLines != null)
            return textLines[position];
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ccc71_history_row row;
        // A recycled row is reused only when it is a history row; any other view is replaced.
        if (convertView instanceof ccc71_history_row)
            row = (ccc71_history_row) convertView;
        else
            row = new ccc71_history_row(context);
        Object item = getItem(position);
        if (item instanceof BatteryCycle) {
            BatteryCycle cycle = (BatteryCycle) item;
            // The cycle text is pipe-separated fields: date, time, "start% - end%", "mah mAh" and
            // a trailing 0, e.g. "…|…|20% - 80%|1500 mAh|0".
            row.setText(false, android.text.format.DateFormat.getDateFormat(context).format(cycle.timestamp)
                    + "|" + android.text.format.DateFormat.getTimeFormat(context).format(cycle.timestamp)
                    + "|" + cycle.start + "% - " + cycle.end + "%|" + cycle.mah + " mAh|0");
            row.setTag(cycle);
        }
        else if (item instanceof BatteryRecord) {
            BatteryRecord record = (BatteryRecord) item;
            // Record rows share the history view's switch listener, so a row can report unit
            // switches back to the view.
            row.setOnViewSwitch(historyView.viewSwitchListener);
            row.setShowMA(showMA);
            row.extendedLayout = historyView.dualBatteries;
            // labelled records mark missing data: "text|color"
            if (record.label != null)
                row.setText(false, record.label);
            else
                row.setHistory(record, historyView.loading);
            row.setTag(record);
        }
        else {
            // Text lines and a null item get a row with no tag, so click handlers reading the tag
            // find nothing.
            row.setText(false, item == null ? "" : item.toString());
            row.setTag(null);
        }
        return row;
    }
}
