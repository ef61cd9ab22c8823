package app.support;

import android.util.Log;

import ccc71.bw.R;

import java.util.ArrayList;
import java.util.Date;

import lib3c.app.battery.widgets.ccc71_history_view;

/**
 * Builds the history view's displayList from its historyData, either showing every record or
 * merging runs that keep the same charge and capacity.
 */
public final class HistoryDataLoader extends HueTask {
    public final ccc71_history_view historyView;
    // The list this loader was started for; a later setHistoryData gets a new list and loader.
    public final ArrayList displayList;

    public HistoryDataLoader(ccc71_history_view ccc71_history_view, int i, Date date) {
        this.historyView = ccc71_history_view;
        this.displayList = ccc71_history_view.displayList;
    }

    @Override // app.support.HueTask
    public final void doInBackground(Object[] objArr) {
        // The list is built in onProgressUpdate, on the main thread that also reads it.
        publishProgress(objArr);
    }

    @Override // app.support.HueTask
    public final void onProgressUpdate(Object[] objArr) {
        Void[] voidArr = (Void[]) objArr;
        synchronized (this) {
            try {
                // Iterates over a copy so changes to historyData during the pass do not affect the
                // loop.
                ArrayList arrayList = new ArrayList(this.historyView.historyData);
                // An empty history throws here and is only logged by the catch below.
                BatteryRecord batteryRecord = (BatteryRecord) arrayList.get(0);
                // A null first record falls back to the second, then to a fresh record stamped
                // now.
                if (batteryRecord == null) {
                    if (arrayList.size() > 1) {
                        batteryRecord = (BatteryRecord) arrayList.get(1);
                    }
                    if (batteryRecord == null) {
                        batteryRecord = new BatteryRecord(new Date());
                    }
                }
                Date date = batteryRecord.date;
                // Accumulator for the current run, seeded from the first record.
                BatteryRecord batteryRecord2 = new BatteryRecord(date);
                batteryRecord2.level = batteryRecord.level;
                batteryRecord2.normalizedLevel = batteryRecord.normalizedLevel;
                batteryRecord2.averageRate = batteryRecord.averageRate;
                batteryRecord2.secondCharge = batteryRecord.secondCharge;
                batteryRecord2.temperature = batteryRecord.temperature;
                batteryRecord2.current = batteryRecord.current;
                batteryRecord2.altVoltage = batteryRecord.altVoltage;
                batteryRecord2.power = batteryRecord.power;
                int size = arrayList.size();
                // i counts records merged into the accumulator, starting with the seed; i2 and i3
                // hold the previous charge and capacity; j sums the run's elapsed milliseconds.
                int i = 1;
                Date date2 = date;
                int i2 = 0;
                int i3 = 0;
                long j = 0;
                for (int i4 = 0; i4 < size; i4++) {
                    BatteryRecord batteryRecord3 = (BatteryRecord) arrayList.get(i4);
                    if (batteryRecord3 != null) {
                        GraphMarker[] graphMarkerArr = this.historyView.markers;
                        if (graphMarkerArr != null && graphMarkerArr.length != 0) {
                            for (GraphMarker graphMarker : graphMarkerArr) {
                            }
                        }
                        if (this.historyView.fullHistory) {
                            // Gap markers go before forced records after the first position, and
                            // before partial ones after the second.
                            if ((batteryRecord3.forced && i4 > 0) || (batteryRecord3.partial && date2 != null && i4 > 1)) {
                                BatteryRecord batteryRecord4 = (BatteryRecord) arrayList.get(i4 - 1);
                                BatteryRecord batteryRecord5 = new BatteryRecord(batteryRecord3.date);
                                long time = (batteryRecord3.date.getTime() - batteryRecord4.date.getTime()) / 1000;
                                // A marker needs a gap longer than historySize seconds and a jump
                                // of more than 1 in charge or capacity; for example, 3600 s
                                // against 600 with charge 80 to 70 qualifies.
                                if (time > this.historyView.historySize && (Math.abs(i2 - batteryRecord3.level) > 1 || Math.abs(i3 - batteryRecord3.normalizedLevel) > 1)) {
                                    batteryRecord5.label = this.historyView.getContext().getString(R.string.text_missing_battery_data) + " " + DateFormats.formatDuration(time) + "|-4505536";
                                    // The preference only ever moves forward to the latest gap
                                    // seen.
                                    long longPref = AppState.longPref("missing_data");
                                    if (batteryRecord3.date.getTime() > longPref) {
                                        AppState.putLongPref("missing_data", batteryRecord3.date.getTime());
                                    }
                                    this.displayList.add(batteryRecord5);
                                }
                            }
                            this.displayList.add(batteryRecord3);
                        } else if (i2 == batteryRecord3.level && i3 == batteryRecord3.normalizedLevel && i4 != size - 1) {
                            // The last record is never merged here: it closes the run below, so
                            // the newest run is listed.
                            long time2 = batteryRecord3.date.getTime() - date2.getTime();
                            j += time2;
                            // Drain is weighted by seconds elapsed, so drain 50 over 30000 ms adds
                            // 1500.
                            batteryRecord2.current = (int) ((((long) batteryRecord3.current) * time2) / 1000 + ((long) batteryRecord2.current));
                            batteryRecord2.altVoltage = (int) ((((long) batteryRecord3.altVoltage) * time2) / 1000 + ((long) batteryRecord2.altVoltage));
                            batteryRecord2.averageRate += batteryRecord3.averageRate;
                            batteryRecord2.secondCharge += batteryRecord3.secondCharge;
                            batteryRecord2.power += batteryRecord3.power;
                            batteryRecord2.temperature += batteryRecord3.temperature;
                            // Flags record that plug state or status changed somewhere inside the
                            // run.
                            if (batteryRecord2.plugged != batteryRecord3.plugged) {
                                batteryRecord2.pluggedChanged = true;
                            }
                            batteryRecord2.plugged = batteryRecord3.plugged;
                            if (batteryRecord2.plugged != batteryRecord3.plugged) {
                                batteryRecord2.statusChanged = true;
                            }
                            batteryRecord2.plugged = batteryRecord3.plugged;
                            i++;
                        } else {
                            if ((batteryRecord3.forced && i4 > 0) || (batteryRecord3.partial && date2 != null && i4 > 1)) {
                                BatteryRecord batteryRecord6 = (BatteryRecord) arrayList.get(i4 - 1);
                                BatteryRecord batteryRecord7 = new BatteryRecord(batteryRecord3.date);
                                long time3 = (batteryRecord3.date.getTime() - batteryRecord6.date.getTime()) / 1000;
                                if (time3 > this.historyView.historySize && (Math.abs(i2 - batteryRecord3.level) > 1 || Math.abs(i3 - batteryRecord3.normalizedLevel) > 1)) {
                                    batteryRecord7.label = this.historyView.getContext().getString(R.string.text_missing_battery_data) + " " + DateFormats.formatDuration(time3) + "|-4505536";
                                    long longPref2 = AppState.longPref("missing_data");
                                    if (batteryRecord3.date.getTime() > longPref2) {
                                        AppState.putLongPref("missing_data", batteryRecord3.date.getTime());
                                    }
                                    this.displayList.add(batteryRecord7);
                                }
                            }
                            // Total span of the run in milliseconds, including this last step.
                            long time4 = j + (batteryRecord3.date.getTime() - date2.getTime());
                            batteryRecord2.current = (int) ((((long) batteryRecord3.current) * (batteryRecord3.date.getTime() - date2.getTime())) / 1000 + ((long) batteryRecord2.current));
                            batteryRecord2.altVoltage = (int) ((((long) batteryRecord3.altVoltage) * (batteryRecord3.date.getTime() - date2.getTime())) / 1000 + ((long) batteryRecord2.altVoltage));
                            batteryRecord2.averageRate += batteryRecord3.averageRate;
                            batteryRecord2.secondCharge += batteryRecord3.secondCharge;
                            batteryRecord2.power += batteryRecord3.power;
                            batteryRecord2.temperature += batteryRecord3.temperature;
                            if (batteryRecord2.plugged != batteryRecord3.plugged) {
                                batteryRecord2.pluggedChanged = true;
                            }
                            batteryRecord2.plugged = batteryRecord3.plugged;
                            if (batteryRecord2.plugged != batteryRecord3.plugged) {
                                batteryRecord2.statusChanged = true;
                            }
                            batteryRecord2.plugged = batteryRecord3.plugged;
                            int i6 = i + 1;
                            if (i6 != 0) {
                                // Average the accumulated values over the merged records
                                batteryRecord2.date = batteryRecord3.date;
                                batteryRecord2.temperature /= i6;
                                // Average power truncated to two decimals, so a sum of 10.0 over 3
                                // records gives 3.33.
                                batteryRecord2.power = ((int) ((batteryRecord2.power * 100.0f) / ((float) i6))) / 100.0f;
                                // Runs shorter than one second get no per-second rates; the summed
                                // rates are divided by 1000 instead.
                                if (time4 / 1000 != 0) {
                                    long j2 = time4 / 1000;
                                    // Change over the run scaled by 360000 per second, so a charge
                                    // rise of 1 over 3600 s gives 100.
                                    batteryRecord2.averageRate = (int) ((360000.0d * ((double) (batteryRecord3.level - i2))) / ((double) j2));
                                    batteryRecord2.secondCharge = (int) ((360000.0d * ((double) (batteryRecord3.normalizedLevel - i3))) / ((double) j2));
                                    // Time-weighted sums divided by seconds give time-weighted
                                    // averages.
                                    batteryRecord2.current = (int) (((long) batteryRecord2.current) / j2);
                                    batteryRecord2.altVoltage = (int) (((long) batteryRecord2.altVoltage) / j2);
                                } else {
                                    batteryRecord2.averageRate /= 1000;
                                    batteryRecord2.secondCharge /= 1000;
                                }
                                batteryRecord2.level = batteryRecord3.level;
                                batteryRecord2.voltage = batteryRecord3.voltage;
                                batteryRecord2.normalizedLevel = batteryRecord3.normalizedLevel;
                                batteryRecord2.plugged = batteryRecord3.plugged;
                                batteryRecord2.plugged = batteryRecord3.plugged;
                                batteryRecord2.label = batteryRecord3.label;
                            } else {
                                batteryRecord2 = batteryRecord3;
                            }
                            this.displayList.add(batteryRecord2);
                            // The next run starts at this record, seeded with its rates, with
                            // drain sums and counters reset.
                            batteryRecord2 = new BatteryRecord(batteryRecord3.date);
                            batteryRecord2.plugged = batteryRecord3.plugged;
                            batteryRecord2.plugged = batteryRecord3.plugged;
                            batteryRecord2.current = 0;
                            batteryRecord2.altVoltage = 0;
                            batteryRecord2.averageRate = batteryRecord3.averageRate;
                            batteryRecord2.secondCharge = batteryRecord3.secondCharge;
                            batteryRecord2.temperature = batteryRecord3.temperature;
                            batteryRecord2.power = batteryRecord3.power;
                            j = 0;
                            i = 1;
                        }
                        // A record without a time keeps the previous time as the base for the next
                        // step.
                        date2 = batteryRecord3.date != null ? batteryRecord3.date : date2;
                        i2 = batteryRecord3.level;
                        i3 = batteryRecord3.normalizedLevel;
                    }
                }
            } catch (Exception e) {
                Log.e("3c.app.battery", "Failed to set history data", e);
            }
        }
    }

    @Override // app.support.HueTask
    public final void onPostExecute(Object obj) {
        Void result = (Void) obj;
        ccc71_history_view ccc71_history_view = this.historyView;
        int firstVisiblePosition = ccc71_history_view.getFirstVisiblePosition();
        ccc71_history_view.setAdapter(new HistoryAdapter(ccc71_history_view, ccc71_history_view.showMA));
        ccc71_history_view.invalidate();
        ccc71_history_view.setSelection(firstVisiblePosition);
    }
}
