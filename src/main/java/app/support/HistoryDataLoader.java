/*
 * Turns the history view's battery records into the list the view displays, then installs a fresh
 * adapter over it. The background step only republishes its parameters, so all list building runs
 * in onProgressUpdate on the main thread, and onPostExecute then swaps the adapter while keeping
 * the scroll position. With full history every record is listed as it is. Otherwise consecutive
 * records with the same charge and capacity are folded into one summary record whose rates,
 * current, voltage, power and temperature are averaged over the run. In both modes a labelled gap
 * record is inserted where data is missing, and the newest such time is stored in the missing_data
 * preference.
 */
package app.support;

import android.util.Log;

import ccc71.bw.R;

import java.util.ArrayList;
import java.util.Date;

import lib3c.app.battery.widgets.ccc71_history_view;

public final class HistoryDataLoader extends HueTask {
    /**
     * View that supplies the records, the display mode and the gap threshold, and that receives
     * the new adapter when loading ends.
     */
    public final ccc71_history_view historyView;
    // The list this loader was started for; a later setHistoryData gets a new list and loader.
    public final ArrayList displayList;

    public HistoryDataLoader(ccc71_history_view historyView, int count, Date now) {
        this.historyView = historyView;
        this.displayList = historyView.displayList;
    }

    @Override
    public final void doInBackground(Object[] params) {
        // The list is built in onProgressUpdate, on the main thread that also reads it.
        publishProgress(params);
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        // Locks on the loader, so two overlapping calls on this instance cannot interleave their
        // appends to the display list.
        synchronized (this) {
            try {
                // Works on a copy of the view's records, so a change to historyData cannot alter
                // the list mid-loop; an empty list makes get(0) throw, which the catch below logs,
                // leaving the display list unchanged.
                ArrayList records = new ArrayList(this.historyView.historyData);
                BatteryRecord first = (BatteryRecord) records.get(0);
                // A null head record falls back to the second record, then to a blank record dated
                // now, so the summary always has a seed.
                if (first == null) {
                    if (records.size() > 1) {
                        first = (BatteryRecord) records.get(1);
                    }
                    if (first == null) {
                        first = new BatteryRecord(new Date());
                    }
                }
                Date date = first.date;
                // Seeds the running summary with the first record's values; the loop then adds
                // each merged record on top of them.
                BatteryRecord summary = new BatteryRecord(date);
                summary.level = first.level;
                summary.normalizedLevel = first.normalizedLevel;
                summary.averageRate = first.averageRate;
                summary.secondCharge = first.secondCharge;
                summary.temperature = first.temperature;
                summary.current = first.current;
                summary.altVoltage = first.altVoltage;
                summary.power = first.power;
                int size = records.size();
                // merged counts records merged into the accumulator, starting with the seed;
                // lastLevel and lastNormalizedLevel hold the previous charge and capacity; elapsed
                // sums the run's elapsed milliseconds.
                int merged = 1;
                Date lastDate = date;
                // Both start at 0, so the first record joins a run only if its charge and capacity
                // are 0; otherwise it closes a run of its own at once, with a zero step when it is
                // also the seed, because lastDate then equals its own date.
                int lastLevel = 0;
                int lastNormalizedLevel = 0;
                long elapsed = 0;
                for (int index = 0; index < size; index++) {
                    BatteryRecord record = (BatteryRecord) records.get(index);
                    if (record != null) {
                        GraphMarker[] markers = this.historyView.markers;
                        if (markers != null && markers.length != 0) {
                            for (GraphMarker graphMarker : markers) {
                            }
                        }
                        // Full history lists every record unchanged; otherwise records are folded
                        // into runs of equal charge and capacity.
                        if (this.historyView.fullHistory) {
                            // Gap markers go before forced records after the first position, and
                            // before partial ones after the second.
                            if ((record.forced && index > 0) || (record.partial && lastDate != null && index > 1)) {
                                BatteryRecord previous = (BatteryRecord) records.get(index - 1);
                                BatteryRecord gap = new BatteryRecord(record.date);
                                // Gap length in whole seconds. Example: a previous record at
                                // 10:00:00 and this one at 12:00:00 give 7200, which produces a
                                // gap record when historySize is below 7200 and charge or capacity
                                // moved by 2 or more since the last record.
                                long gapSeconds = (record.date.getTime() - previous.date.getTime()) / 1000;
                                if (gapSeconds > this.historyView.historySize && (Math.abs(lastLevel - record.level) > 1 || Math.abs(lastNormalizedLevel - record.normalizedLevel) > 1)) {
                                    // The label joins the localized missing-data text, the
                                    // formatted gap duration and a fixed suffix after a bar.
                                    gap.label = this.historyView.getContext().getString(R.string.text_missing_battery_data) + " " + DateFormats.formatDuration(gapSeconds) + "|-4505536";
                                    // The preference keeps the latest record time that followed a
                                    // gap; it is only ever raised, never lowered.
                                    long longPref = AppState.longPref("missing_data");
                                    if (record.date.getTime() > longPref) {
                                        AppState.putLongPref("missing_data", record.date.getTime());
                                    }
                                    this.displayList.add(gap);
                                }
                            }
                            this.displayList.add(record);
                        } else if (lastLevel == record.level && lastNormalizedLevel == record.normalizedLevel && index != size - 1) {
                            // The last record is never merged here: it closes the run below, so
                            // the newest run is listed.
                            long step = record.date.getTime() - lastDate.getTime();
                            elapsed += step;
                            // Current and altVoltage are summed as value times seconds, so
                            // dividing by the run length later yields a time-weighted mean.
                            // Example: current 200 held for 30000 ms adds 6000.
                            summary.current = (int) ((((long) record.current) * step) / 1000 + ((long) summary.current));
                            summary.altVoltage = (int) ((((long) record.altVoltage) * step) / 1000 + ((long) summary.altVoltage));
                            // Rate, charge, power and temperature are plain sums here; only
                            // temperature and power are later divided by the record count, while
                            // the two rates are recomputed from the level change.
                            summary.averageRate += record.averageRate;
                            summary.secondCharge += record.secondCharge;
                            summary.power += record.power;
                            summary.temperature += record.temperature;
                            if (summary.plugged != record.plugged) {
                                summary.pluggedChanged = true;
                            }
                            summary.plugged = record.plugged;
                            if (summary.plugged != record.plugged) {
                                summary.statusChanged = true;
                            }
                            summary.plugged = record.plugged;
                            // Counts the records folded into this summary, for the averages taken
                            // when the run closes.
                            merged++;
                        } else {
                            // Same gap check as in full-history mode, placed ahead of the summary
                            // that this record closes.
                            if ((record.forced && index > 0) || (record.partial && lastDate != null && index > 1)) {
                                BatteryRecord previous = (BatteryRecord) records.get(index - 1);
                                BatteryRecord gap = new BatteryRecord(record.date);
                                long gapSeconds = (record.date.getTime() - previous.date.getTime()) / 1000;
                                if (gapSeconds > this.historyView.historySize && (Math.abs(lastLevel - record.level) > 1 || Math.abs(lastNormalizedLevel - record.normalizedLevel) > 1)) {
                                    gap.label = this.historyView.getContext().getString(R.string.text_missing_battery_data) + " " + DateFormats.formatDuration(gapSeconds) + "|-4505536";
                                    long longPref = AppState.longPref("missing_data");
                                    if (record.date.getTime() > longPref) {
                                        AppState.putLongPref("missing_data", record.date.getTime());
                                    }
                                    this.displayList.add(gap);
                                }
                            }
                            // Total run length in milliseconds: the merged steps plus the step to
                            // this closing record.
                            long span = elapsed + (record.date.getTime() - lastDate.getTime());
                            summary.current = (int) ((((long) record.current) * (record.date.getTime() - lastDate.getTime())) / 1000 + ((long) summary.current));
                            summary.altVoltage = (int) ((((long) record.altVoltage) * (record.date.getTime() - lastDate.getTime())) / 1000 + ((long) summary.altVoltage));
                            summary.averageRate += record.averageRate;
                            summary.secondCharge += record.secondCharge;
                            summary.power += record.power;
                            summary.temperature += record.temperature;
                            if (summary.plugged != record.plugged) {
                                summary.pluggedChanged = true;
                            }
                            summary.plugged = record.plugged;
                            if (summary.plugged != record.plugged) {
                                summary.statusChanged = true;
                            }
                            summary.plugged = record.plugged;
                            // The closing record is counted along with the merged ones. Example: a
                            // seed plus two merged records give merged 3 and count 4.
                            int count = merged + 1;
                            if (count != 0) {
                                // Average the accumulated values over the merged records
                                summary.date = record.date;
                                summary.temperature /= count;
                                // Power is averaged and truncated to two decimals: a total of 7.5
                                // over count 4 gives 187.5, then 187, then 1.87.
                                summary.power = ((int) ((summary.power * 100.0f) / ((float) count))) / 100.0f;
                                if (span / 1000 != 0) {
                                    long seconds = span / 1000;
                                    // lastLevel still equals the run's level, since merged records
                                    // share it, so the rate is the level change scaled by 360000
                                    // per second. Example: a drop from 50 to 49 over 3600 s gives
                                    // 360000 × -1 / 3600 = -100.
                                    summary.averageRate = (int) ((360000.0d * ((double) (record.level - lastLevel))) / ((double) seconds));
                                    summary.secondCharge = (int) ((360000.0d * ((double) (record.normalizedLevel - lastNormalizedLevel))) / ((double) seconds));
                                    // Dividing the value-seconds totals by the run length in
                                    // seconds gives the time-weighted mean current and voltage.
                                    summary.current = (int) (((long) summary.current) / seconds);
                                    summary.altVoltage = (int) (((long) summary.altVoltage) / seconds);
                                } else {
                                    // Under one second the summed rates are only scaled down by
                                    // 1000, and current and voltage keep their summed totals.
                                    summary.averageRate /= 1000;
                                    summary.secondCharge /= 1000;
                                }
                                // The summary takes the closing record's date, levels, voltage and
                                // label, so each listed entry marks the end of its run.
                                summary.level = record.level;
                                summary.voltage = record.voltage;
                                summary.normalizedLevel = record.normalizedLevel;
                                summary.plugged = record.plugged;
                                summary.plugged = record.plugged;
                                summary.label = record.label;
                            } else {
                                summary = record;
                            }
                            // The finished summary is appended, and a new summary seeded from this
                            // record starts the next run with its current and voltage totals
                            // cleared.
                            this.displayList.add(summary);
                            summary = new BatteryRecord(record.date);
                            summary.plugged = record.plugged;
                            summary.plugged = record.plugged;
                            summary.current = 0;
                            summary.altVoltage = 0;
                            summary.averageRate = record.averageRate;
                            summary.secondCharge = record.secondCharge;
                            summary.temperature = record.temperature;
                            summary.power = record.power;
                            elapsed = 0;
                            merged = 1;
                        }
                        // A record without a date keeps the previous time as the reference for the
                        // next step.
                        lastDate = record.date != null ? record.date : lastDate;
                        lastLevel = record.level;
                        lastNormalizedLevel = record.normalizedLevel;
                    }
                }
            } catch (Exception e) {
                // Any failure ends the rest of the build; entries appended before it stay in the
                // display list.
                Log.e("3c.app.battery", "Failed to set history data", e);
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // The position is read before the adapter swap and restored after it, so the view returns
        // to the same rows.
        int firstVisiblePosition = historyView.getFirstVisiblePosition();
        historyView.setAdapter(new HistoryAdapter(historyView, historyView.showMA));
        historyView.invalidate();
        historyView.setSelection(firstVisiblePosition);
    }
}
