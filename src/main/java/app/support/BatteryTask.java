/*
 * Runs one of several battery-app jobs chosen by taskType. The background work happens in
 * doInBackground and computeTask, and the follow-up in deliverResult, which onPostExecute calls
 * for every type. Type 0 saves an edited watch and returns it to its activity, type 3 stores the
 * selected watch with id -1, type 5 commits a preferences editor, and any other value outside 0 to
 * 5 drops the cached resources, reloads them and restarts the activities. Types 1, 4 and 2
 * cooperate through static fields of BatteryHistoryDatabase: type 1 creates a tab's history reader
 * and registers a listener, the first registration starts a type-4 load of up to 10000 records
 * into the shared list that sets loaded, and type 2 waits for loaded before turning those records
 * into charge cycles and battery statistics. Registration and listener notification both lock the
 * shared cache map.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import ccc71.bw.activities.device_watch;
import ccc71.bw.services.bmw_listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.FutureTask;

import lib3c.ui.activities.lib3c_activity_control;

public final class BatteryTask extends HueTask {
    /**
     * Names the watch-saving job; the switches below test the literal 0 rather than this constant.
     */
    public static final int TYPE_SAVE_WATCH = 0;
    /**
     * Selects the branch in every switch; it is fixed at construction, so one instance always runs
     * the same job.
     */
    public final int taskType;
    /**
     * Object the job works on; each branch casts it to the type it expects, so a target that does
     * not match taskType fails with ClassCastException when that branch runs.
     */
    public final Object target;

    /**
     * Builds the type-5 job that commits the editor; unlike the two-argument form it passes -1 to
     * the HueTask constructor.
     */
    public BatteryTask(PrefsEditor editor) {
        super(-1);
        this.taskType = 5;
        this.target = editor;
    }

    /**
     * The target must match the cast of the chosen type: device_watch for 0, HistoryTabFragment
     * for 1, CapacityFragment for 2, WatchListFragment for 3, BatteryHistoryDatabase for 4,
     * PrefsEditor for 5 and a Context for any other value.
     */
    public BatteryTask(Object target, int taskType) {
        super();
        this.taskType = taskType;
        this.target = target;
    }

    // Registers the owner for history updates; the first listener starts the shared history loader
    private void registerListener() {
        // Does nothing when the fragment is inactive or when the type-1 background step has not
        // yet created its reader.
        if (!((HistoryTabFragment) this.target).isInactive()) {
            final HistoryTabFragment state = ((HistoryTabFragment) this.target);
            final BatteryHistoryDatabase reader = state.historyReader;
            if (reader != null) {
                final Class stateClass = state.getClass();
                final RefreshListener listener = new RefreshListener(this, 2);
                final HashMap readers = BatteryHistoryDatabase.cache;
                synchronized (readers) {
                    // Listeners are keyed by the fragment's class. A class already registered
                    // keeps its stored listener, and the new one is told right away only if the
                    // records are already loaded; otherwise the stored one is reached by the
                    // loader's delivery.
                    if (readers.containsKey(stateClass)) {
                        if (BatteryHistoryDatabase.loaded) {
                            listener.onReady(true);
                        }
                    } else {
                        readers.put(stateClass, listener);
                        // Size 1 after the put means this class is the sole entry, and only then
                        // is a type-4 load started, with stats created if missing and aborted
                        // cleared first; the running task is kept in pending.
                        if (readers.size() == 1) {
                            if (BatteryHistoryDatabase.stats == null) {
                                BatteryHistoryDatabase.stats = new BatteryLimits();
                            }
                            BatteryHistoryDatabase.aborted = false;
                            final HueTask task = new BatteryTask(reader, 4);
                            task.execute(new Void[0]);
                            BatteryHistoryDatabase.pending = task;
                        } else if (BatteryHistoryDatabase.loaded) {
                            listener.onReady(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void doInBackground(Object[] args) {
        // Type 0 does its work inline; every other type goes to computeTask, whose Void result is
        // dropped.
        switch (taskType) {
            case 0:
                // On SDK 26 and later the watch config gets default AlertSettings before it is
                // serialised, so the saved string includes them.
                if (Lib3cUtils.isSdkAtLeast(26) && ((device_watch) this.target).watchConfig.alert == null) {
                    ((device_watch) this.target).watchConfig.alert = new AlertSettings(null);
                }
                // The config is stored in its string form; deliverResult sends the same string
                // back to the caller.
                final String lastAtWatch = ((device_watch) this.target).watchConfig.toString();
                final Watch watch = new Watch(lastAtWatch);
                // args[0] must be a Context; the store is opened, updated and closed within this
                // call.
                final BatteryStore db = new BatteryStore((Context) args[0], 5);
                db.updateWatch(watch);
                db.close2();
                return;
        }
        this.computeTask();
    }

    @Override
    public final void onPostExecute(final Object o) {
        // Every type is delivered the same way, since deliverResult switches on taskType itself.
        switch (taskType) {
            case 0:
                this.deliverResult((Void) o);
                return;
        }
        this.deliverResult((Void) o);
    }

    /**
     * Does the background work for types 1 to 5 and the default; it always returns null, and each
     * branch reports through fields of its target or the static state of BatteryHistoryDatabase.
     */
    public final Void computeTask() {
        switch (taskType) {
            case 1: {
                final HistoryTabFragment state = (HistoryTabFragment) this.target;
                // The reader is created once per fragment; registerListener, run at delivery, does
                // nothing while historyReader is null.
                if (state.historyReader == null) {
                    state.historyReader = new BatteryHistoryDatabase(state.getHostContext(), state.batteryKey);
                }
                // Removes this job from the fragment's list of running tasks once the reader
                // exists.
                state.tasks.remove(this);
                return null;
            }
            case 2: {
                final CapacityFragment capacityFragment = (CapacityFragment) this.target;
                final FragmentActivity activity = capacityFragment.getActivity();
                // A detached fragment gets nothing computed and none of its fields updated.
                if (activity == null) {
                    return null;
                }
                final FutureTask future = this.future;
                if (future.isCancelled()) {
                    return null;
                }
                // This value serves as the battery's capacity in mAh below: it is stored as
                // originalMah and scales each charged percentage into totalCharged.
                final int currentCapacity = bmw_listener.getNodeLevel(capacityFragment.batteryKey);
                final TabbedActivity tabbedActivity = (TabbedActivity) capacityFragment.getActivity();
                final String databaseName = capacityFragment.batteryKey;
                final BatteryHistoryDatabase historyReader = capacityFragment.historyReader;
                final ArrayList<BatteryCycle> history = capacityFragment.history;
                // Rebuilds charge cycles from the recorded history and stores the derived battery statistics
                analysis:
                {
                    // Without a TabbedActivity or after cancel the analysis is skipped, but the
                    // block after the label still refreshes batteryInfo and the calendar unless
                    // cancelled.
                    if (tabbedActivity == null || future.isCancelled()) {
                        break analysis;
                    }
                    final Context applicationContext = tabbedActivity.getApplicationContext();
                    // Every exit from this labelled block closes batteryDatabase, and once
                    // baseDatabaseHelper is opened both stores are closed before leaving.
                    final BatteryStore batteryDatabase = new BatteryStore(tabbedActivity, 0, databaseName);
                    final Battery battery = batteryDatabase.getCurrentBattery(currentCapacity);
                    if (future.isCancelled()) {
                        batteryDatabase.close2();
                        break analysis;
                    }
                    // The capacity and a state of 0 are written before the long analysis, so they
                    // are stored even if it is cancelled later.
                    battery.originalMah = currentCapacity;
                    battery.state = 0;
                    if (batteryDatabase.updateBattery(battery)) {
                        tabbedActivity.notifyDataChanged();
                    }
                    if (future.isCancelled()) {
                        batteryDatabase.close2();
                        break analysis;
                    }
                    // With no history reader there are no records to analyse, so only the capacity
                    // update above takes effect.
                    if (historyReader == null) {
                        batteryDatabase.close2();
                        break analysis;
                    }
                    // Blocks this background thread in 500 ms steps until the type-4 task sets
                    // loaded or this task is cancelled.
                    while (!BatteryHistoryDatabase.loaded && !future.isCancelled()) {
                        SystemClock.sleep(500L);
                    }
                    if (future.isCancelled()) {
                        batteryDatabase.close2();
                        break analysis;
                    }
                    // Reads the shared list filled by the type-4 task; it can still be null when
                    // that load returned no list.
                    final ArrayList<BatteryRecord> records = BatteryHistoryDatabase.records;
                    // A second store on the application context holds the cycles table; it is read
                    // here, written during the loop and closed after it.
                    final RefCountedDatabase baseDatabaseHelper = new BatteryStore(applicationContext, 1, databaseName);
                    // The fragment's list is rebuilt newest cycle first, and cycles found below
                    // are inserted at index 0 to keep that order.
                    history.clear();
                    BatteryCycle[] array;
                    readCycles:
                    {
                        try {
                            // Sorted by ts descending so element 0 is the most recent stored
                            // cycle; a null cursor or any exception leaves an empty array.
                            final Cursor query = baseDatabaseHelper.getDatabase().query("cycles", null, null, null, null, null, "ts DESC");
                            if (query != null) {
                                query.moveToFirst();
                                final int count = query.getCount();
                                array = new BatteryCycle[count];
                                for (int i = 0; i < count; ++i) {
                                    array[i] = BatteryStore.errorFromCursor(query);
                                    query.moveToNext();
                                }
                                query.close();
                                break readCycles;
                            }
                        } catch (Exception ex) {
                            Log.e("3c.app.battery", "Failed to retrieve all cycles", ex);
                        }
                        array = new BatteryCycle[0];
                    }
                    history.addAll(Arrays.asList(array));
                    // The bounds start inverted, 0 for the maximum and 100 for the minimum, so the
                    // first value replaces them; cycles feed their start to the minimum and their
                    // end to the maximum.
                    int maxLevel = 0;
                    int minLevel = 100;
                    for (final BatteryCycle batteryCycle : history) {
                        if (batteryCycle.start < minLevel) {
                            minLevel = batteryCycle.start;
                        }
                        if (batteryCycle.end > maxLevel) {
                            maxLevel = batteryCycle.end;
                        }
                    }
                    // Totals start from the stored values, so each run only adds cycles found in
                    // records newer than the latest stored cycle.
                    long totalCharged = battery.totalMah;
                    long cycleCount = battery.totalCycles;
                    long lastCycleTime;
                    if (!history.isEmpty()) {
                        // Records older than the newest stored cycle are skipped in the loop, so a
                        // cycle already in the table is not created again.
                        lastCycleTime = history.get(0).timestamp.getTime();
                    } else {
                        lastCycleTime = 0L;
                    }
                    int size;
                    if (records != null) {
                        size = records.size();
                    } else {
                        size = 0;
                    }
                    int maxVoltage;
                    int minVoltage;
                    long averageCapacity;
                    // A single record gives no interval to measure, so at least two are needed;
                    // otherwise the rates stay as stored and both voltages end up 0.
                    if (size > 1) {
                        int startLevel = records.get(0).level;
                        // The monitoring interval times 1100 is compared with millisecond
                        // differences between records; a negative product is clamped to 0, which
                        // turns the delay check off.
                        int ignoreDelay = AppState.getBatteryMonitoringInterval(tabbedActivity) * 1100;
                        if (ignoreDelay < 0) {
                            ignoreDelay = 0;
                        }
                        // previous, startLevel and lastLevel all begin at the first record, so its
                        // own pass adds no time and no charge.
                        BatteryRecord previous = records.get(0);
                        int lastLevel = startLevel;
                        long onDischargeSeconds = 0L;
                        BatteryRecord lastRecord = null;
                        long onChargeSeconds = 0L;
                        // 100000 marks an unset minimum and is turned into 0 after the loop when
                        // no non-zero voltage was seen.
                        minVoltage = 100000;
                        ChargeSummary summary = null;
                        long charge = 0L;
                        long offDischargeTime = 0L;
                        long offChargeTime = 0L;
                        boolean same = false;
                        int summaryMaxLevel = 0;
                        int summaryMinLevel = 0;
                        int summaryMaxVoltage = 0;
                        int summaryMinVoltage = 0;
                        boolean full = false;
                        byte previousPlugged = -1;
                        long onDischargeTime = 0L;
                        long onChargeTime = 0L;
                        long offChargeSeconds = 0L;
                        long offDischargeSeconds = 0L;
                        maxVoltage = 0;
                        // Each record updates four groups of state: voltage bounds, screen-on and
                        // screen-off charge and discharge times, %/h rates against a reference
                        // record, and the charge counter that produces a cycle when a charging
                        // period ends.
                        for (int index = 0; index < size; ++index) {
                            // Cancel is checked per record; breaking out closes both stores and
                            // skips the battery update.
                            if (future.isCancelled()) {
                                baseDatabaseHelper.close2();
                                batteryDatabase.close2();
                                break analysis;
                            }
                            final BatteryRecord record = records.get(index);
                            final int voltage = record.voltage;
                            // Zero voltages are ignored for the overall bounds, and this runs
                            // before the date check, so older records still count here.
                            if (voltage != 0) {
                                if (maxVoltage < voltage) {
                                    maxVoltage = voltage;
                                }
                                if (minVoltage > voltage) {
                                    minVoltage = voltage;
                                }
                            }
                            final Date recordTime = record.date;
                            // Records dated before the newest stored cycle stop here, after their
                            // voltage has been counted.
                            if (recordTime != null && recordTime.getTime() < lastCycleTime) {
                                continue;
                            }
                            // The summary appears at the first record that passes the date check;
                            // when every record is older, it stays null and all four rates come
                            // out 0.
                            if (summary == null) {
                                summary = new ChargeSummary();
                                summaryMinVoltage = Integer.MAX_VALUE;
                                summaryMaxLevel = 0;
                                summaryMaxVoltage = Integer.MIN_VALUE;
                                summaryMinLevel = Integer.MAX_VALUE;
                            }
                            int level = record.level;
                            if (summaryMaxLevel < level) {
                                summaryMaxLevel = level;
                            }
                            // These two steps keep summaryMinLevel at the smallest level seen,
                            // using level as the temporary.
                            if (summaryMinLevel <= level) {
                                level = summaryMinLevel;
                            }
                            final int recordVoltage = record.voltage;
                            if (summaryMaxVoltage < recordVoltage) {
                                summaryMaxVoltage = recordVoltage;
                            }
                            if (summaryMinVoltage > recordVoltage) {
                                summaryMinVoltage = recordVoltage;
                            }
                            summary.latest = record;
                            final int current = record.current;
                            summaryMinLevel = level;
                            final boolean gap = record.gap;
                            // Time is summed only between consecutive records without a gap flag,
                            // in whole seconds since the previous record.
                            if (!gap && lastRecord != null) {
                                final long seconds = (record.date.getTime() - lastRecord.date.getTime()) / 1000L;
                                // Intervals that follow a record plugged in at 100% are left out
                                // entirely.
                                if (!full) {
                                    final byte lastPlugged = lastRecord.plugged;
                                    // An interval counts when the previous record was plugged or
                                    // the current is negative; the previous record's screen state
                                    // picks on or off, and while charging a record at 100% with
                                    // zero current adds nothing.
                                    if (lastPlugged != 0 || current < 0) {
                                        if (lastRecord.screenOn) {
                                            if (lastPlugged == 0) {
                                                onDischargeTime += seconds;
                                            } else if (record.level != 100 || current != 0) {
                                                onChargeTime += seconds;
                                            }
                                        } else if (lastPlugged == 0) {
                                            offDischargeTime += seconds;
                                        } else if (record.level != 100 || current != 0) {
                                            offChargeTime += seconds;
                                        }
                                    }
                                }
                            }
                            // full is set after its use, so on the next pass it describes this
                            // record as the previous one.
                            full = record.plugged != 0 && record.level == 100;
                            // Rates are measured from a reference record to the next record whose
                            // level differs under the same screen state; a gap or the first record
                            // only sets a new reference.
                            if (summary.reference != null && !gap) {
                                final long seconds = (record.date.getTime() - summary.reference.date.getTime()) / 1000L;
                                final BatteryRecord reference = summary.reference;
                                final int referenceLevel = reference.level;
                                final int recordLevel = record.level;
                                // Equal levels leave the reference in place, so the measured time
                                // keeps running until the level changes.
                                if (referenceLevel != recordLevel && reference.screenOn == record.screenOn) {
                                    // The first level change after a new reference only sets same
                                    // and moves the reference, since the reference may have sat
                                    // partway through its percent; later changes are counted.
                                    if (same) {
                                        // delta is the level change in hundredths of a percent;
                                        // times 3600 and later divided by the summed seconds it
                                        // gives hundredths of a percent per hour. Example: 80 to
                                        // 79 over 1800 s gives -100 * 3600 / 1800 = -200, that is
                                        // -2.00 %/h.
                                        final int delta = (recordLevel - referenceLevel) * 100;
                                        // A non-negative change while unplugged is rejected: same
                                        // is cleared but the reference stays, so the next change
                                        // only re-anchors.
                                        if (record.plugged == 0 && delta >= 0) {
                                            Log.w("3c.app.battery", "%/h cannot be positive when unplugged, ignore state and mark not same @ " + DateFormats.dateTime.format(summary.reference.date));
                                            same = false;
                                        } else {
                                            // A non-positive interval is logged and adds nothing,
                                            // but the reference still moves to this record.
                                            if (seconds <= 0L) {
                                                Log.w("3c.app.battery", "Timing cannot be negative: " + DateFormats.dateTime.format(summary.reference.date) + " = " + seconds);
                                            } else if (reference.screenOn) {
                                                // The reference record's screen and plug state pick
                                                // which of the four sums receives the change and its
                                                // seconds.
                                                if (reference.plugged == 0) {
                                                    summary.dischargeOn = delta * 3600.0F + summary.dischargeOn;
                                                    onDischargeSeconds += seconds;
                                                } else {
                                                    summary.chargeOn = delta * 3600.0F + summary.chargeOn;
                                                    onChargeSeconds += seconds;
                                                }
                                            } else if (reference.plugged == 0) {
                                                summary.dischargeOff = delta * 3600.0F + summary.dischargeOff;
                                                offDischargeSeconds += seconds;
                                            } else {
                                                summary.chargeOff = delta * 3600.0F + summary.chargeOff;
                                                offChargeSeconds += seconds;
                                            }
                                            summary.reference = record;
                                        }
                                    } else if (record.plugged == 0 && (recordLevel - referenceLevel) * 100 >= 0) {
                                        Log.w("3c.app.battery", "%/h cannot be positive when unplugged, ignore state and mark not same @ " + DateFormats.dateTime.format(summary.reference.date));
                                        same = false;
                                    } else {
                                        same = true;
                                        summary.reference = record;
                                    }
                                } else if (reference.screenOn != record.screenOn) {
                                    summary.reference = record;
                                    same = false;
                                }
                            } else {
                                // With no reference yet, or on a gap, this record becomes the
                                // reference and same is cleared.
                                summary.reference = record;
                                same = false;
                            }
                            // Overall level bounds take every record from here on; negative levels
                            // never lower the minimum.
                            final int newLevel = record.level;
                            if (maxLevel < newLevel) {
                                maxLevel = newLevel;
                            }
                            if (minLevel > newLevel && newLevel >= 0) {
                                minLevel = newLevel;
                            }
                            final int recordCurrent = record.current;
                            final byte plugged = record.plugged;
                            final boolean reset = record.reset != 0;
                            boolean restart;
                            // A restart is a reset flag, or a gap with the level jumping more than
                            // one point: with lastLevel 40, a gap record at 45 restarts and one at
                            // 41 does not.
                            if (!reset && (!gap || Math.abs(newLevel - lastLevel) <= 1)) {
                                restart = false;
                            } else {
                                restart = true;
                            }
                            // A restart is cancelled when this record lies within ignoreDelay ms
                            // of the previous one.
                            if (restart && ignoreDelay != 0 && record.date.getTime() - previous.date.getTime() < ignoreDelay) {
                                restart = false;
                            }
                            boolean continuous;
                            // Without a reset or gap restart, a record still restarts when it and
                            // the previous one are plugged, the last level was 100 and current is
                            // negative; continuous marks that this restart did not come from a
                            // reset or gap.
                            if (!restart) {
                                restart = previousPlugged != 0 && plugged != 0 && (lastLevel == 100 && recordCurrent < 0);
                                continuous = true;
                            } else {
                                continuous = false;
                            }
                            // Same plug state and no restart continue the period: lastLevel is set
                            // back to startLevel so that the assignment startLevel = lastLevel at
                            // the end of the pass keeps the level where the period began; a reset
                            // inside the delay window only clears the charge.
                            if (previousPlugged == plugged && !restart) {
                                if (!reset && (!gap || Math.abs(newLevel - lastLevel) <= 1) || !reset
                                        && ignoreDelay != 0
                                        && record.date.getTime() - previous.date.getTime() <= ignoreDelay) {
                                    lastLevel = startLevel;
                                } else {
                                    charge = 0L;
                                }
                            } else if (previousPlugged != 0 || previousPlugged == plugged) {
                                if (previousPlugged == 0) {
                                    lastLevel = startLevel;
                                } else {
                                    // A charging period ended: turn the accumulated mA-s into a cycle
                                    final int gained = lastLevel - startLevel;
                                    if (gained > 0) {
                                        // charge is in mA·s; divided by 3600 it becomes mAh, then
                                        // is scaled from the gained points to 100%. Example:
                                        // 720000 mA·s over a 20-point gain gives 200 mAh and an
                                        // estimate of 200 * 100 / 20 = 1000 mAh.
                                        final long cycleMah = charge / 3600L * 100L / (long) gained;
                                        // Totals add the gain in capacity units and one cycle even
                                        // when no cycle row is stored: with currentCapacity 3000,
                                        // a 20-point gain adds 600.
                                        totalCharged = (long) gained * currentCapacity / 100L + totalCharged;
                                        cycleCount += 1L;
                                        // A cycle row is stored only with a positive estimate and
                                        // when no reset or gap restart ended the period; a
                                        // full-and-discharging restart still stores it.
                                        if (cycleMah > 0L && (!restart || continuous)) {
                                            final BatteryCycle cycle = new BatteryCycle();
                                            cycle.start = startLevel;
                                            cycle.mah = (int) cycleMah;
                                            cycle.end = lastLevel;
                                            cycle.timestamp = record.date;
                                            cycle.error = 0;
                                            // errorType keeps the plug state of the period that
                                            // ended.
                                            cycle.errorType = previousPlugged;
                                            history.add(0, cycle);
                                            final ContentValues values = new ContentValues();
                                            values.put("mAh", Integer.valueOf(cycle.mah));
                                            values.put("start", Integer.valueOf(cycle.start));
                                            values.put("end", Integer.valueOf(cycle.end));
                                            values.put("mAh2", Integer.valueOf(cycle.mah2));
                                            values.put("start2", Integer.valueOf(cycle.start2));
                                            values.put("end2", Integer.valueOf(cycle.end2));
                                            values.put("error", Integer.valueOf(cycle.error));
                                            values.put("error_type", Integer.valueOf(cycle.errorType));
                                            values.put("ts", Long.valueOf(cycle.timestamp.getTime()));
                                            // The row id returned by insert becomes the cycle's
                                            // id.
                                            cycle.id = (int) baseDatabaseHelper.getDatabase().insert("cycles", null, values);
                                        }
                                    }
                                    charge = 0L;
                                }
                            }
                            // While plugged, charge adds elapsed milliseconds times the record's
                            // current divided by 1000, giving mA·s; unplugged clears it. Example:
                            // 60000 ms at 500 adds 30000.
                            charge = plugged != 0
                                    ? (record.date.getTime() - previous.date.getTime()) * recordCurrent / 1000L + charge
                                    : 0L;
                            previous = record;
                            previousPlugged = plugged;
                            // startLevel takes the previous level, so a new period starts from the
                            // level before its first record unless a branch above set lastLevel
                            // back to the old start.
                            startLevel = lastLevel;
                            lastLevel = newLevel;
                            lastRecord = previous;
                        }
                        if (summary != null) {
                            final BatteryRecord latest = summary.latest;
                            final BatteryRecord reference = summary.reference;
                            if (latest != reference && latest != null && reference != null) {
                                latest.date.getTime();
                                summary.reference.date.getTime();
                                summary.latest = null;
                            }
                        }
                        int offDischargeRate;
                        // Discharge rates are used only when their sum is negative, charge rates
                        // whatever their sign; each sum is divided by the seconds it was measured
                        // over.
                        if (offDischargeSeconds != 0L && summary != null && summary.dischargeOff < 0.0F) {
                            offDischargeRate = (int) (summary.dischargeOff / offDischargeSeconds);
                        } else {
                            offDischargeRate = 0;
                        }
                        final int offDischargeSign = offDischargeTime < 0L ? -1 : offDischargeTime == 0L ? 0 : 1;
                        int offChargeRate;
                        if (offChargeSeconds != 0L && summary != null) {
                            offChargeRate = (int) (summary.chargeOff / offChargeSeconds);
                        } else {
                            offChargeRate = 0;
                        }
                        final int offChargeSign = offChargeTime < 0L ? -1 : offChargeTime == 0L ? 0 : 1;
                        int onDischargeRate;
                        if (onDischargeSeconds != 0L && summary != null && summary.dischargeOn < 0.0F) {
                            onDischargeRate = (int) (summary.dischargeOn / onDischargeSeconds);
                        } else {
                            onDischargeRate = 0;
                        }
                        averageCapacity = 0L;
                        final int onDischargeSign = onDischargeTime < 0L ? -1 : onDischargeTime == 0L ? 0 : 1;
                        int onChargeRate;
                        if (onChargeSeconds != 0L && summary != null) {
                            onChargeRate = (int) (summary.chargeOn / onChargeSeconds);
                        } else {
                            onChargeRate = 0;
                        }
                        final int onChargeSign = onChargeTime < 0L ? -1 : onChargeTime == 0L ? 0 : 1;
                        // Only non-zero rates overwrite the stored values, so a run without
                        // measurements keeps the earlier ones.
                        if (offDischargeRate != 0) {
                            battery.disOff = offDischargeRate;
                        }
                        if (onDischargeRate != 0) {
                            battery.disOn = onDischargeRate;
                        }
                        if (offChargeRate != 0) {
                            battery.chgOff = offChargeRate;
                        }
                        if (onChargeRate != 0) {
                            battery.chgOn = onChargeRate;
                        }
                    } else {
                        averageCapacity = 0L;
                        maxVoltage = 0;
                        minVoltage = 100000;
                    }
                    // Reached after the record loop or when there were too few records; the cycles
                    // store is closed on both paths.
                    baseDatabaseHelper.close2();
                    if (minVoltage == 100000) {
                        minVoltage = 0;
                    }
                    final int historySize = history.size();
                    // Averages the estimates of cycles with positive mAh that spanned more than 29
                    // points: 1000 mAh over 20 to 80 and 900 mAh over 50 to 70 average to 1000,
                    // since the second is too short.
                    if (historySize > 0) {
                        int counted = 0;
                        for (int i = 0; i < historySize; ++i) {
                            final BatteryCycle cycle = history.get(i);
                            final int mAh = cycle.mah;
                            if (mAh > 0 && cycle.end - cycle.start > 29) {
                                averageCapacity += (long) mAh;
                                ++counted;
                            }
                        }
                        // With no qualifying cycle averageCapacity stays 0.
                        if (counted != 0) {
                            averageCapacity /= (long) counted;
                        }
                    }
                    // Subtraction binds before the shift, so health is half of 100 minus the level
                    // range, plus 5: levels 20 to 100 give (20 >> 1) + 5 = 15. With no cycles and
                    // fewer than two records the bounds stay 0 and 100, giving 105, clamped to
                    // 100.
                    int health = (100 - (maxLevel - minLevel) >> 1) + 5;
                    if (health < 0) {
                        health = 0;
                    } else if (health > 100) {
                        health = 100;
                    }
                    // A health of 100 replaces aging only when none is stored yet.
                    if (health != 100 || battery.aging == 0) {
                        battery.aging = health;
                    }
                    // All derived values go out in one update, and the activity is notified only
                    // when updateBattery returns true.
                    battery.measuredMah = (int) averageCapacity;
                    battery.maxPercent = maxLevel;
                    battery.minPercent = minLevel;
                    battery.totalMah = totalCharged;
                    battery.totalCycles = cycleCount;
                    battery.maxVoltage = maxVoltage;
                    battery.minVoltage = minVoltage;
                    battery.maxVoltageRef = maxVoltage;
                    battery.minVoltageRef = minVoltage;
                    battery.originalMah = currentCapacity;
                    if (batteryDatabase.updateBattery(battery)) {
                        tabbedActivity.notifyDataChanged();
                    }
                    batteryDatabase.close2();
                }
                // This block also runs after a skipped analysis, refreshing batteryInfo and the
                // calendar unless cancelled.
                if (!future.isCancelled()) {
                    final BatteryStore batteryDatabase = new BatteryStore(activity, 0, capacityFragment.batteryKey);
                    capacityFragment.batteryInfo = batteryDatabase.getCurrentBattery(currentCapacity);
                    batteryDatabase.close2();
                    // Clears the running-task references before rebuilding events; deliverResult
                    // clears historyTask again.
                    capacityFragment.historyTask = null;
                    capacityFragment.tasks.remove(this);
                    final int historySize = history.size();
                    final boolean light = AppState.isLightTheme();
                    final ArrayList events = capacityFragment.events;
                    events.clear();
                    final ArrayList highlightedDays = capacityFragment.highlightedDays;
                    highlightedDays.clear();
                    if (historySize > 0) {
                        // history is newest first, so its last element is the oldest cycle; the
                        // minimum date is set one day before it.
                        final long firstTime = history.get(historySize - 1).timestamp.getTime();
                        int levels = 0;
                        int cyclesInDay = 0;
                        Calendar calendar = null;
                        // Groups cycles per calendar day
                        for (int i = 0; i < historySize; ++i) {
                            final BatteryCycle cycle = history.get(i);
                            // Cycles with neither mAh nor mAh2 are left out of the calendar.
                            if (cycle.mah != 0 || cycle.mah2 != 0) {
                                final Calendar instance = Calendar.getInstance();
                                instance.setTime(cycle.timestamp);
                                // A change of day flushes the finished day's totals.
                                if (calendar != null && (calendar.get(Calendar.YEAR) != instance.get(Calendar.YEAR) || calendar.get(Calendar.MONTH) != instance.get(Calendar.MONTH) || calendar.get(Calendar.DAY_OF_MONTH) != instance.get(Calendar.DAY_OF_MONTH))) {
                                    CapacityFragment.createDayIcon(capacityFragment, calendar, levels, cyclesInDay, light, events, highlightedDays);
                                    levels = 0;
                                    cyclesInDay = 0;
                                }
                                // levels sums the percent spans of the day's cycles and
                                // cyclesInDay counts them.
                                levels += cycle.end - cycle.start;
                                ++cyclesInDay;
                                calendar = instance;
                            }
                        }
                        (capacityFragment.minimumDate = Calendar.getInstance()).setTime(new Date(firstTime));
                        capacityFragment.minimumDate.add(Calendar.DAY_OF_MONTH, -1);
                        // The final day is flushed here, only when its cycles added a positive
                        // span.
                        if (levels > 0) {
                            CapacityFragment.createDayIcon(capacityFragment, calendar, levels, cyclesInDay, light, events, highlightedDays);
                        }
                    }
                }
                return null;
            }
            case 3: {
                // Stores a copy of the selected watch with id -1, then clears the selection; the
                // delivery step refreshes the list.
                final WatchListFragment watchListFragment = (WatchListFragment) this.target;
                final BatteryStore db = new BatteryStore(watchListFragment.getHostContext(), 5);
                final Watch watch = new Watch(watchListFragment.selectedWatch.toString());
                watch.id = -1L;
                db.updateWatch(watch);
                db.close2();
                watchListFragment.selectedWatch = null;
                return null;
            }
            case 4: {
                // Loads records newer than the last cached record, starting from 0 when nothing is
                // cached.
                final BatteryHistoryDatabase historyReader = (BatteryHistoryDatabase) this.target;
                final ArrayList<BatteryRecord> records = BatteryHistoryDatabase.records;
                long lastTime;
                if (records != null) {
                    if (records.size() > 0) {
                        lastTime = records.get(records.size() - 1).date.getTime();
                    } else {
                        lastTime = 0L;
                    }
                } else {
                    lastTime = 0L;
                }
                final ArrayList newRecords = historyReader.loadHistory(lastTime, 0L, 10000, true, true);
                if (newRecords != null) {
                    newRecords.size();
                    // An incremental read appends to the shared list and drops the oldest entries
                    // until at most 10000 remain; a first read replaces the list.
                    if (lastTime != 0L && BatteryHistoryDatabase.records != null) {
                        BatteryHistoryDatabase.records.addAll(newRecords);
                        while (BatteryHistoryDatabase.records.size() > 10000) {
                            BatteryHistoryDatabase.records.remove(0);
                        }
                    } else {
                        BatteryHistoryDatabase.records = newRecords;
                    }
                    // Replaces bounds that were never updated with defaults
                    final BatteryLimits stats = BatteryHistoryDatabase.stats;
                    // When both bounds of a pair are unset, the defaults still put the maximum
                    // above the minimum.
                    if (stats != null) {
                        if (stats.maxLevel == Integer.MIN_VALUE) {
                            stats.maxLevel = 1;
                        }
                        if (stats.minLevel == Integer.MAX_VALUE) {
                            stats.minLevel = -1;
                        }
                        if (stats.maxVoltage == Integer.MIN_VALUE) {
                            stats.maxVoltage = 3701;
                        }
                        if (stats.minVoltage == Integer.MAX_VALUE) {
                            stats.minVoltage = 3700;
                        }
                        if (stats.maxTemperature == -Float.MAX_VALUE) {
                            stats.maxTemperature = 30.1f;
                        }
                        if (stats.minTemperature == Float.MAX_VALUE) {
                            stats.minTemperature = 30.0f;
                        }
                        if (stats.maxRate == -Float.MAX_VALUE) {
                            stats.maxRate = 1.0f;
                        }
                        if (stats.minRate == Float.MAX_VALUE) {
                            stats.minRate = -1.0f;
                        }
                    }
                    // Set when the read returned a list; the type-2 analysis waits on this flag.
                    BatteryHistoryDatabase.loaded = true;
                } else {
                    // an aborted read also ends the wait of the type-2 analysis
                    BatteryHistoryDatabase.loaded = true;
                }
                return null;
            }
            // Commits the preferences editor off the delivery step; delivery then does nothing for
            // this type.
            case 5:
                ((PrefsEditor) this.target).commit();
                return null;
            default:
                // For any type outside 0 to 5, every AppState cache is dropped and the resource
                // entries emptied before ResourceLoader reloads them with target as the Context.
                AppState.styleCache = null;
                AppState.fontCache = null;
                AppState.colorCache = null;
                AppState.drawableCache = null;
                AppState.iconCache = null;
                AppState.layoutCache = null;
                AppState.stringCache = null;
                AppState.dimensionCache = null;
                AppState.attributeCache = null;
                AppState.themeCache = null;
                ResourceCache.entries = new CachedResource[0];
                ResourceLoader.load((Context) this.target);
                return null;
        }
    }

    /**
     * Runs each type's follow-up after its background work; onPostExecute is the caller.
     */
    public final void deliverResult(final Void result) {
        switch (this.taskType) {
            case 0: {
                final Intent data = new Intent();
                final device_watch watch = (device_watch) this.target;
                data.putExtra("ccc71.at.watch", watch.watchConfig.toString());
                data.putExtra("ccc71.at.old.watch", watch.watchId);
                // The result carries the new watch string and the old one.
                watch.setResult(Activity.RESULT_OK, data);
                // finish() hands the result set just above back to the caller.
                watch.finish();
                return;
            }
            case 1:
                // Registration happens at delivery, after the background step has created the
                // reader it needs.
                this.registerListener();
                return;
            case 2: {
                final CapacityFragment target = (CapacityFragment) this.target;
                // historyTask is cleared even for an inactive fragment; text, list and average
                // times are redrawn only when it is active, and exceptions from them are dropped.
                target.historyTask = null;
                if (!target.isInactive()) {
                    try {
                        target.updateCapacityText();
                        target.updateHistoryList();
                        target.updateAverageTimes();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 3: {
                final WatchListFragment watchListFragment = (WatchListFragment) this.target;
                // The static refresh runs even when the fragment is inactive; the list reload only
                // when it is active.
                WatchListFragment.refreshWatches(watchListFragment);
                if (!watchListFragment.isInactive()) {
                    watchListFragment.loadWatches();
                }
                return;
            }
            case 4:
                // A cancelled load notifies no listener.
                if (!this.future.isCancelled()) {
                    final HashMap readers = BatteryHistoryDatabase.cache;
                    synchronized (readers) {
                        for (Class clazz : (Set<Class>) readers.keySet()) {
                            final ReadyListener readyListener = (ReadyListener) BatteryHistoryDatabase.cache.get(clazz);
                            // Each registered class is told the records are ready, except classes
                            // whose simple name contains _special_; registerListener takes the
                            // same lock.
                            if (readyListener != null && !clazz.getSimpleName().contains("_special_")) {
                                readyListener.onReady(true);
                            }
                        }
                        BatteryHistoryDatabase.pending = null;
                    }
                }
                return;
            case 5:
                break;
            default:
                // All activities are finished, then a ContextAction built from target and 12 is
                // posted to run after 100 ms.
                lib3c_activity_control.finishAll();
                final Handler handler = new Handler();
                handler.postDelayed(new ContextAction((Context) this.target, 12), 100L);
                break;
        }
    }
}
