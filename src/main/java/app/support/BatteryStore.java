/*
 * Maps Battery, BatteryCycle, Watch, ScheduledTask and Profile records to and from SQLite rows, in
 * the database that RefCountedDatabase opens from the helper or spec the constructors pick.
 * Batteries are written through toContentValues and read back through batteryFromCursor, which
 * also decodes the underscore-separated estimate text. getCurrentBattery ties the batteries table
 * to the currentBattery preference and creates a stock battery when none can be loaded. Watches
 * and schedules are stored as their toString() text plus a few plain columns. Most methods catch
 * database errors, log them and return null, -1 ids or partial lists instead of throwing.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import ccc71.bw.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Data access for the battery, battery error, watch, schedule and profile tables. Instances opened
 * only for a short lookup are given back with close2(), as getWatches does with its second store.
 */
public final class BatteryStore extends RefCountedDatabase {
    /**
     * Column names shared by the watch, schedule and profile tables; KEY_ID is the row id in each,
     * and getSchedules reads it into ScheduledTask.lastRunTime.
     */
    static final String TABLE_WATCH = "watch";
    static final String TABLE_SCHEDULE = "schedule";
    private static final String TABLE_PROFILE = "profile";
    private static final String KEY_ID = "id";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_WATCH = "watch";
    private static final String KEY_SCHEDULE = "schedule";
    /**
     * Stored in seconds: addWatch and updateWatch divide Date.getTime() by 1000 and getWatches
     * multiplies back, so 1500 ms is saved as 1 and read back as 1000 ms, dropping the sub-second
     * part.
     */
    private static final String KEY_LAST_TRIGGER = "last_trigger";

    // Batteries
    private static final String TABLE_BATTERIES = "batteries";
    /**
     * toContentValues never writes this column, so an insert always gets a new autoincrement id
     * and an update finds its row only through the where clause.
     */
    private static final String KEY_BATTERY_ID = "id";
    private static final String KEY_BATTERY_NAME = "name";
    private static final String KEY_BATTERY_ORIGINAL_MAH = "original_mAh";
    private static final String KEY_BATTERY_MEASURED_MAH = "measured_mAh";
    private static final String KEY_BATTERY_MEASURED_MAH2 = "measured_mAh2";
    private static final String KEY_BATTERY_IN_USE_MAH = "in_use_mAh";
    private static final String KEY_BATTERY_IN_USE_MAH2 = "in_use_mAh2";
    private static final String KEY_BATTERY_MIN_VOLTS = "min_voltage";
    private static final String KEY_BATTERY_MAX_VOLTS = "max_voltage";
    private static final String KEY_BATTERY_MIN_PERCENT = "min_percent";
    private static final String KEY_BATTERY_MAX_PERCENT = "max_percent";
    private static final String KEY_BATTERY_MIN_PERCENT2 = "min_percent2";
    private static final String KEY_BATTERY_MAX_PERCENT2 = "max_percent2";
    private static final String KEY_BATTERY_MIN_VOLTS_REF = "min_voltage_ref";
    private static final String KEY_BATTERY_MAX_VOLTS_REF = "max_voltage_ref";
    private static final String KEY_BATTERY_AGING = "aging";
    private static final String KEY_BATTERY_COLOR = "color";
    private static final String KEY_BATTERY_USE_START = "use_start";
    private static final String KEY_BATTERY_LAST_USE_START = "last_use_start";
    private static final String KEY_BATTERY_LAST_USE_END = "last_use_end";
    /**
     * Holds BatteryEstimate.toString() text; batteryFromCursor splits it on underscores and
     * accepts two field layouts.
     */
    private static final String KEY_BATTERY_ESTIMATE_DATA = "estimate_data";
    private static final String KEY_BATTERY_PRECISION = "precision";

    /**
     * Eight counters plus a second set suffixed 2, like the mAh and percent fields; all are
     * written and read as ints.
     */
    private static final String KEY_BATTERY_CHG_OFF = "chg_off";
    private static final String KEY_BATTERY_CHG_ON = "chg_on";
    private static final String KEY_BATTERY_DIS_OFF = "dis_off";
    private static final String KEY_BATTERY_DIS_ON = "dis_on";
    private static final String KEY_BATTERY_CHG_OFF2 = "chg_off2";
    private static final String KEY_BATTERY_CHG_ON2 = "chg_on2";
    private static final String KEY_BATTERY_DIS_OFF2 = "dis_off2";
    private static final String KEY_BATTERY_DIS_ON2 = "dis_on2";

    /**
     * The column itself is named total_mA; the create statement, the writes and the reads all go
     * through this constant, so they stay in step.
     */
    private static final String KEY_BATTERY_TOTAL_MAH = "total_mA";
    private static final String KEY_BATTERY_TOTAL_CYCLES = "total_cycles";
    private static final String KEY_BATTERY_TOTAL_PERCENT = "total_percent";

    // Battery errors
    private static final String KEY_BATTERY_ERROR_ID = "id";
    /**
     * Error time in milliseconds, read straight into a Date by errorFromCursor.
     */
    private static final String KEY_BATTERY_ERROR_TIME = "ts";
    private static final String KEY_BATTERY_ERROR_MAH = "mAh";
    private static final String KEY_BATTERY_ERROR_START = "start";
    private static final String KEY_BATTERY_ERROR_END = "end";
    private static final String KEY_BATTERY_ERROR_MAH2 = "mAh2";
    private static final String KEY_BATTERY_ERROR_START2 = "start2";
    private static final String KEY_BATTERY_ERROR_END2 = "end2";
    private static final String KEY_BATTERY_ERROR_ERROR = "error";
    private static final String KEY_BATTERY_ERROR_ERROR_TYPE = "error_type";

    /**
     * Types 3, 4 and 5 open a LibraryDatabaseSpec of the same number. Every other type, 2 included, opens
     * the default BatteryDbHelper.
     */
    public BatteryStore(Context context, int type) {
        super(context, type == 3 ? new LibraryDatabaseSpec(3) : type == 4 ? new LibraryDatabaseSpec(4) : type == 5 ? new LibraryDatabaseSpec(5) : new BatteryDbHelper());
        if (type == 2) {
            // the computed date is not used any further
            Calendar cal = Calendar.getInstance(Locale.US);

            int days = 30;
            try {
                // A missing preference yields "30", and a value that fails to parse keeps the
                // default of 30 because the exception is swallowed.
                String daysText = AppState.getPrefs().getString(context.getString(R.string.PREFSKEY_BATTERY_DAYS), "30");
                days = Integer.parseInt(daysText);
            } catch (Exception e) {
            }
            // Moves the calendar back three times the day count, e.g. 30 days gives 90 days before
            // now.
            cal.add(Calendar.DATE, -3 * days);
        }
    }

    public BatteryStore(Context context, int type, String name) {
        // Only the name is passed on, together with fixed arguments; the type argument plays no
        // part in this constructor.
        super(context, new BatteryDbHelper(name, 13, 0));
    }

    public BatteryStore(Context context, DatabaseSpec spec) {
        super(context, spec);
    }


    /**
     * Builds the column values for an insert or update of the batteries table from each stored
     * Battery field except id. A null estimate or null date is left out, so an insert stores no
     * value for it and an update keeps the column's previous value.
     */
    public static ContentValues toContentValues(Battery battery) {
        ContentValues values = new ContentValues();
        values.put(KEY_BATTERY_NAME, battery.name);
        values.put(KEY_BATTERY_ORIGINAL_MAH, battery.originalMah);
        values.put(KEY_BATTERY_MEASURED_MAH, battery.measuredMah);
        values.put(KEY_BATTERY_MEASURED_MAH2, battery.measuredMah2);
        values.put(KEY_BATTERY_IN_USE_MAH, battery.inUseMah);
        values.put(KEY_BATTERY_IN_USE_MAH2, battery.inUseMah2);
        values.put(KEY_BATTERY_MIN_PERCENT, battery.minPercent);
        values.put(KEY_BATTERY_MAX_PERCENT, battery.maxPercent);
        values.put(KEY_BATTERY_MIN_PERCENT2, battery.minPercent2);
        values.put(KEY_BATTERY_MAX_PERCENT2, battery.maxPercent2);
        values.put(KEY_BATTERY_MIN_VOLTS, battery.minVoltage);
        values.put(KEY_BATTERY_MAX_VOLTS, battery.maxVoltage);
        values.put(KEY_BATTERY_PRECISION, battery.precision);
        values.put(KEY_BATTERY_MIN_VOLTS_REF, battery.minVoltageRef);
        values.put(KEY_BATTERY_MAX_VOLTS_REF, battery.maxVoltageRef);
        values.put(KEY_BATTERY_AGING, battery.aging);
        values.put(KEY_BATTERY_COLOR, battery.color);
        if (battery.estimate != null)
            values.put(KEY_BATTERY_ESTIMATE_DATA, battery.estimate.toString());
        if (battery.useStart != null)
            values.put(KEY_BATTERY_USE_START, battery.useStart.getTime());
        if (battery.lastUseStart != null)
            values.put(KEY_BATTERY_LAST_USE_START, battery.lastUseStart.getTime());
        if (battery.lastUseEnd != null)
            values.put(KEY_BATTERY_LAST_USE_END, battery.lastUseEnd.getTime());
        values.put(KEY_BATTERY_CHG_OFF, battery.chgOff);
        values.put(KEY_BATTERY_CHG_ON, battery.chgOn);
        values.put(KEY_BATTERY_DIS_OFF, battery.disOff);
        values.put(KEY_BATTERY_DIS_ON, battery.disOn);
        values.put(KEY_BATTERY_CHG_OFF2, battery.chgOff2);
        values.put(KEY_BATTERY_CHG_ON2, battery.chgOn2);
        values.put(KEY_BATTERY_DIS_OFF2, battery.disOff2);
        values.put(KEY_BATTERY_DIS_ON2, battery.disOn2);
        values.put(KEY_BATTERY_TOTAL_CYCLES, battery.totalCycles);
        values.put(KEY_BATTERY_TOTAL_MAH, battery.totalMah);
        values.put(KEY_BATTERY_TOTAL_PERCENT, battery.totalPercent);

        return values;
    }

    /**
     * Reads the current row by column name, so column order in the query does not matter, but each
     * battery column must exist, as getColumnIndex returns -1 for a missing one.
     */
    public static Battery batteryFromCursor(Cursor cursor) {
        Battery battery = new Battery();
        battery.id = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ID));
        battery.name = cursor.getString(cursor.getColumnIndex(KEY_BATTERY_NAME));
        battery.originalMah = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ORIGINAL_MAH));
        battery.minPercent = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MIN_PERCENT));
        battery.maxPercent = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MAX_PERCENT));
        battery.minPercent2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MIN_PERCENT2));
        battery.maxPercent2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MAX_PERCENT2));
        battery.minVoltage = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MIN_VOLTS));
        battery.maxVoltage = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MAX_VOLTS));
        battery.minVoltageRef = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MIN_VOLTS_REF));
        battery.maxVoltageRef = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MAX_VOLTS_REF));
        battery.measuredMah = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MEASURED_MAH));
        battery.inUseMah = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_IN_USE_MAH));
        battery.measuredMah2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_MEASURED_MAH2));
        battery.inUseMah2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_IN_USE_MAH2));
        battery.aging = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_AGING));
        battery.color = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_COLOR));
        battery.precision = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_PRECISION));
        String estimate = cursor.getString(cursor.getColumnIndex(KEY_BATTERY_ESTIMATE_DATA));
        // A zeroed estimate is always attached, so callers get a non-null estimate even when the
        // column is null, empty or holds fewer than six fields.
        battery.estimate = new BatteryEstimate();
        battery.estimate.timestamp = 0;
        battery.estimate.sourceId = 0;
        battery.estimate.capacity = 0;
        battery.estimate.minPercent = 0;
        battery.estimate.maxPercent = 0;
        battery.estimate.minPercent2 = 0;
        battery.estimate.maxPercent2 = 0;
        if (estimate != null && estimate.length() != 0) {
            String[] fields = estimate.split("_");
            // More than seven fields means a formatted date and time spread over fields 0 and 1;
            // otherwise field 0 is a millisecond count. For example "1000_2_80_20_75_3000" takes
            // the second branch: timestamp 1000, source 2, maxPercent 80, minPercent 20,
            // maxPercent2 75, capacity 3000, and minPercent2 stays 0 because there is no seventh
            // field.
            if (fields.length >= 6) {
                try {
                    // the first two fields hold a formatted date and time
                    if (fields.length > 7) {
                        // Splitting on underscores also split the formatted date-time, so its two
                        // parts are joined back with the same separator before parsing.
                        String dt = fields[0] + "_" + fields[1];
                        Date date;
                        try {
                            date = DateFormats.dateTime.parse(dt);
                        } catch (ParseException e) {
                            Log.w("3c.lib", "Failed to parse " + dt, e);
                            // An unreadable date falls back to the current time instead of
                            // abandoning the rest of the estimate.
                            date = new Date();
                        }
                        battery.estimate.timestamp = date.getTime();
                        // In both layouts a non-numeric source id becomes -1 rather than failing
                        // the whole estimate.
                        int sourceId = -1;
                        try {
                            sourceId = Integer.parseInt(fields[2]);
                        } catch (NumberFormatException e) {
                        }
                        battery.estimate.sourceId = sourceId;
                        battery.estimate.maxPercent = Float.parseFloat(fields[3]);
                        battery.estimate.minPercent = Float.parseFloat(fields[4]);
                        battery.estimate.maxPercent2 = Float.parseFloat(fields[5]);
                        battery.estimate.capacity = Integer.parseInt(fields[6]);
                        battery.estimate.minPercent2 = Float.parseFloat(fields[7]);
                    }
                    // the first field holds the time in milliseconds
                    else {
                        battery.estimate.timestamp = Lib3cUtils.parseLongOr(fields[0], 0);
                        int sourceId = -1;
                        try {
                            sourceId = Integer.parseInt(fields[1]);
                        } catch (NumberFormatException e) {
                        }
                        battery.estimate.sourceId = sourceId;
                        battery.estimate.maxPercent = Float.parseFloat(fields[2]);
                        battery.estimate.minPercent = Float.parseFloat(fields[3]);
                        battery.estimate.maxPercent2 = Float.parseFloat(fields[4]);
                        battery.estimate.capacity = Integer.parseInt(fields[5]);
                        if (fields.length > 6)
                            battery.estimate.minPercent2 = Float.parseFloat(fields[6]);
                    }
                } catch (Exception e) {
                    // Any other parse failure keeps the fields parsed before it and stamps the
                    // estimate with the current time; later fields stay 0.
                    Log.e("3c.app.battery", "Failed to read estimate data", e);
                    battery.estimate.timestamp = new Date().getTime();
                }
            }
        }
        // The three use dates are always built as Date objects from the stored millisecond values,
        // so they are never left null here.
        long useStamp = cursor.getLong(cursor.getColumnIndex(KEY_BATTERY_USE_START));
        battery.useStart = new Date(useStamp);
        long stamp = cursor.getLong(cursor.getColumnIndex(KEY_BATTERY_LAST_USE_START));
        battery.lastUseStart = new Date(stamp);
        stamp = cursor.getLong(cursor.getColumnIndex(KEY_BATTERY_LAST_USE_END));
        battery.lastUseEnd = new Date(stamp);

        battery.chgOff = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_CHG_OFF));
        battery.chgOn = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_CHG_ON));
        battery.disOff = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_DIS_OFF));
        battery.disOn = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_DIS_ON));
        battery.chgOff2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_CHG_OFF2));
        battery.chgOn2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_CHG_ON2));
        battery.disOff2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_DIS_OFF2));
        battery.disOn2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_DIS_ON2));

        battery.totalPercent = cursor.getLong(cursor.getColumnIndex(KEY_BATTERY_TOTAL_PERCENT));
        battery.totalMah = cursor.getLong(cursor.getColumnIndex(KEY_BATTERY_TOTAL_MAH));
        battery.totalCycles = cursor.getLong(cursor.getColumnIndex(KEY_BATTERY_TOTAL_CYCLES));

        return battery;
    }

    /**
     * Maps a battery error row by column name into a BatteryCycle; start, end and their second
     * variants are read as ints and the timestamp as milliseconds.
     */
    public static BatteryCycle errorFromCursor(Cursor cursor) {
        BatteryCycle error = new BatteryCycle();
        error.id = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_ID));
        error.mah = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_MAH));
        error.start = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_START));
        error.end = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_END));
        error.mah2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_MAH2));
        error.start2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_START2));
        error.end2 = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_END2));
        error.error = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_ERROR));
        error.errorType = cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_ERROR_ERROR_TYPE));
        error.timestamp = new Date(cursor.getLong(cursor.getColumnIndex(KEY_BATTERY_ERROR_TIME)));
        return error;
    }

    /**
     * The schedule is stored only as its text form; the new row id, or -1 when the insert fails,
     * goes into lastRunTime, matching how getSchedules fills that field from the id column.
     */
    public void addSchedule(ScheduledTask schedule) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SCHEDULE, schedule.toString());
            schedule.lastRunTime = getDatabase().insert(TABLE_SCHEDULE, null, values);
        } catch (Exception e) {
            Log.e("3c.tasker", "Failed to add schedule " + schedule, e);
        }
    }

    public void addWatch(Watch watch) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_WATCH, watch.toString());
            values.put(KEY_FLAGS, watch.flags);
            values.put(KEY_PRIORITY, watch.priority);
            if (watch.lastTrigger != null)
                values.put(KEY_LAST_TRIGGER, watch.lastTrigger.getTime() / 1000);
            // An id of -1 lets SQLite assign one; any other id is written explicitly, which lets
            // updateWatch re-create a row under its old id.
            if (watch.id != -1)
                values.put(BatteryStore.KEY_ID, watch.id);
            // insert returns -1 on failure, so the watch then counts as unsaved and a later
            // updateWatch inserts it again.
            watch.id = getDatabase().insert(TABLE_WATCH, null, values);
        } catch (Exception e) {
            Log.e("3c.watcher", "Failed to add watch " + watch, e);
        }
    }

    /**
     * On success battery.id holds the new row id. A failed insert drops and recreates the table and
     * then inserts again, only when no battery row is stored, so none is discarded. If the insert
     * still fails, the id stays -1.
     */
    public void addBattery(Battery battery) {
        // Adding battery to database
        ContentValues values = toContentValues(battery);

        // Inserting Row + updating ID
        battery.id = (int) getDatabase().insert(TABLE_BATTERIES, null, values);
        // getBatteryCount also returns 0 when the table cannot be queried, which sends a missing
        // or unreadable table into this rebuild as well.
        if (battery.id == -1 && getBatteryCount() == 0) {
            // insert failed with no battery stored, recreate the table and try again
            try {
                getDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_BATTERIES + ";");
                // The column list covers every key that toContentValues writes, so the retried
                // insert cannot fail for a missing column; name is not null, so a Battery without
                // a name still fails.
                String CREATE_BATTERIES_TABLE = "create table " + TABLE_BATTERIES + " ("
                        + KEY_BATTERY_ID + " integer primary key autoincrement, "
                        + KEY_BATTERY_NAME + " text not null, "
                        + KEY_BATTERY_ORIGINAL_MAH + " integer, "
                        + KEY_BATTERY_MIN_PERCENT + " integer, "
                        + KEY_BATTERY_MAX_PERCENT + " integer, "
                        + KEY_BATTERY_MIN_PERCENT2 + " integer, "
                        + KEY_BATTERY_MAX_PERCENT2 + " integer, "
                        + KEY_BATTERY_MIN_VOLTS + " integer, "
                        + KEY_BATTERY_MAX_VOLTS + " integer, "
                        + KEY_BATTERY_MIN_VOLTS_REF + " integer, "
                        + KEY_BATTERY_MAX_VOLTS_REF + " integer, "
                        + KEY_BATTERY_MEASURED_MAH + " integer, "
                        + KEY_BATTERY_IN_USE_MAH + " integer, "
                        + KEY_BATTERY_MEASURED_MAH2 + " integer, "
                        + KEY_BATTERY_IN_USE_MAH2 + " integer, "
                        + KEY_BATTERY_AGING + " integer, "
                        + KEY_BATTERY_PRECISION + " integer, "
                        + KEY_BATTERY_ESTIMATE_DATA + " text, "
                        + KEY_BATTERY_USE_START + " long, "
                        + KEY_BATTERY_LAST_USE_START + " long, "
                        + KEY_BATTERY_LAST_USE_END + " long, "
                        + KEY_BATTERY_COLOR + " integer, "
                        + KEY_BATTERY_CHG_ON + " integer, "
                        + KEY_BATTERY_DIS_ON + " integer, "
                        + KEY_BATTERY_CHG_OFF + " integer, "
                        + KEY_BATTERY_DIS_OFF + " integer, "
                        + KEY_BATTERY_CHG_ON2 + " integer, "
                        + KEY_BATTERY_DIS_ON2 + " integer, "
                        + KEY_BATTERY_CHG_OFF2 + " integer, "
                        + KEY_BATTERY_DIS_OFF2 + " integer, "
                        + KEY_BATTERY_TOTAL_MAH + " long, "
                        + KEY_BATTERY_TOTAL_PERCENT + " long, "
                        + KEY_BATTERY_TOTAL_CYCLES + " integer "
                        + ");";
                getDatabase().execSQL(CREATE_BATTERIES_TABLE);
                battery.id = (int) getDatabase().insert(TABLE_BATTERIES, null, values);
            } catch (Exception e) {
                Log.e("3c.app.battery", "Failed to add missing column color", e);
            }
        }
    }

    /**
     * Deletes by row id only; a watch never saved (id -1) matches no row, and errors are logged,
     * not thrown.
     */
    public void deleteWatch(Watch watch) {
        try {
            getDatabase().delete(TABLE_WATCH, KEY_ID + " = '" + watch.id + "'", null);
        } catch (Exception e) {
            Log.w("3c.watcher", "Failed to delete watch " + watch, e);
        }
    }

    /**
     * Returns the row with the given id, or null when none matches or the query throws; the cursor
     * is closed on each of these paths.
     */
    public Battery getBattery(int id) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE_BATTERIES,
                    null,
                    KEY_BATTERY_ID + " = '" + id + "'",
                    null,
                    null,
                    null,
                    KEY_BATTERY_ID);
            if (cursor.moveToFirst()) {
                Battery battery = batteryFromCursor(cursor);
                cursor.close();
                return battery;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("3c.app.battery", "Failed to get battery id " + id, e);
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Counts battery rows by reading each id into an array and returning its length; a failing
     * query, for example on a missing table, counts as 0.
     */
    public int getBatteryCount() {
        int[] battery_ids;
        try {
            Cursor cursor = getDatabase().query(TABLE_BATTERIES, new String[]{KEY_BATTERY_ID}, null, null,
                    null, null, KEY_BATTERY_ID);
            int count = cursor.getCount();
            battery_ids = new int[count];
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                battery_ids[i] = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("3c.app.battery", "Cannot load battery information, null database", e);
            battery_ids = new int[0];
        }
        return battery_ids.length;
    }

    /**
     * Scans profiles whose type is not '0' and returns the first whose flags have bit 0 set, or
     * null. Columns are read by position: 0 is the id, 1 the flags and 2 the text that Profile
     * parses.
     */
    public Profile getBootProfile() {
        Profile profile = null;
        try {
            Cursor cursor = getDatabase().query(TABLE_PROFILE,
                    null,
                    "type <> '0'",
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long flags = cursor.getLong(1);
                        if ((flags & 1) != 0) {
                            //Load data
                            String data = cursor.getString(2);

                            profile = new Profile(data);
                            profile.id = cursor.getLong(0);
                            profile.flags = cursor.getLong(1);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.w("3c.profiles", "Failed to get boot profile " + profile, e);
        }
        return profile;
    }

    /**
     * Uses the same column positions as getBootProfile; returns null when no row matches or
     * reading the row throws.
     */
    public Profile getProfile(long profile_id) {
        Profile profile = null;
        try {
            Cursor cursor = getDatabase().query(TABLE_PROFILE,
                    null,
                    KEY_ID + " = '" + profile_id + "'",
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    //Load data
                    String data = cursor.getString(2);

                    profile = new Profile(data);
                    profile.id = cursor.getLong(0);
                    profile.flags = cursor.getLong(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.w("3c.profiles", "Failed to get profile " + profile_id, e);
        }
        return profile;
    }

    /**
     * Rebuilds each ScheduledTask from its stored text and row id. Only one schedule of type 5 is
     * kept: a later one replaces an earlier one, which is then missing from the result.
     */
    public ArrayList<ScheduledTask> getSchedules() {
        ArrayList<ScheduledTask> ret = new ArrayList<>();
        try {
            Cursor cursor = getDatabase().query(TABLE_SCHEDULE, null, null, null, null, null, null);
            ScheduledTask startup = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ScheduledTask s = new ScheduledTask(cursor.getString(cursor.getColumnIndex(BatteryStore.KEY_SCHEDULE)));
                        s.lastRunTime = cursor.getLong(cursor.getColumnIndex(BatteryStore.KEY_ID));
                        if (s.scheduleType == 5)
                            startup = s;
                        else
                            ret.add(s);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // the schedule of type 5 is always listed first
            if (startup != null) {
                ret.add(0, startup);
            }
        } catch (Exception e) {
            // return what was read so far
        }
        // If reading throws, a type 5 schedule already found is not in the result, because it is
        // added at the front only after the loop.
        return ret;
    }

    /**
     * Watches come back ordered by ascending priority, with columns read by position: 0 id, 1
     * priority, 2 flags, 3 watch text and 4 last trigger in seconds.
     */
    public ArrayList<Watch> getWatches() {
        ArrayList<Watch> ret = new ArrayList<>();
        // The second store serves the profile lookups and is released with close2 after the try
        // block, whether or not the query failed.
        BatteryStore store = new BatteryStore(context, 3);
        try {
            Cursor cursor = getDatabase().query(TABLE_WATCH, null, null, null, null, null, KEY_PRIORITY);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Watch w = new Watch(cursor.getString(3));
                        w.id = cursor.getLong(0);
                        w.priority = cursor.getInt(1);
                        w.flags = cursor.getInt(2);
                        w.lastTrigger = new Date(cursor.getLong(4) * 1000);
                        if (w.profileId != -1) {
                            store.getProfile(w.profileId);
                        }
                        ret.add(w);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.w("3c.watcher", "Failed to get watches", e);
        }
        store.close2();
        return ret;
    }


    /**
     * Returns the battery named by the currentBattery preference. With no stored battery, no saved
     * id, or a saved id that cannot be loaded, it adds a stock battery with the given capacity and
     * saves its new id. If that insert fails, -1 is saved, so the next call takes the first branch
     * and tries again.
     */
    public Battery getCurrentBattery(int mah) {
        int batteryCount = getBatteryCount();
        final int currentBattery = AppState.getPrefs().getInt("currentBattery", -1);
        if (batteryCount == 0 || currentBattery < 0) {
            // no battery, create a stock one
            Battery battery = new Battery();
            battery.name = context.getString(R.string.battery_stock_name);
            battery.originalMah = mah;
            // addBattery fills in battery.id, which is why the preference is written only after
            // this call.
            addBattery(battery);
            int id = battery.id;
            PrefsEditor editor = AppState.editor();
            editor.putInt("currentBattery", id);
            AppState.applyEditor(editor);
            // return it
            return battery;
        }
        Battery battery = getBattery(currentBattery);
        if (battery == null) {
            Log.w("3c.app.battery", "Failed to load battery " + currentBattery + " - creating new battery");
            battery = new Battery();
            battery.name = context.getString(R.string.battery_stock_name);
            battery.originalMah = mah;
            addBattery(battery);
            int id = battery.id;
            PrefsEditor editor = AppState.editor();
            editor.putInt("currentBattery", id);
            AppState.applyEditor(editor);
        }
        return battery;
    }

    // returns true when the battery was added or updated
    public boolean updateBattery(Battery battery) {
        // A battery whose id has no row is inserted, and addBattery replaces battery.id with the
        // new autoincrement id, since the id itself is never written. True is returned after that
        // insert whatever its outcome.
        Battery dbBattery = getBattery(battery.id);
        if (dbBattery == null) {
            addBattery(battery);
            return true;
        } else if (dbBattery.equals(battery)) {
            // don't do anything if there are no changes
            return false;
        }

        try {
            ContentValues values = toContentValues(battery);
            getDatabase().update(TABLE_BATTERIES, values, KEY_BATTERY_ID + " = '" + battery.id + "'", null);
            return true;
        } catch (Exception e) {
            Log.e("3c.app.battery", "Error updating battery id " + battery.id);
        }
        // Reached only when the update throws.
        return false;
    }

    /**
     * Inserts watches that were never saved (id -1) and otherwise updates the row by id; an update
     * that matches no row changes nothing and inserts nothing. If the update throws, the row is
     * deleted and added again, and addWatch writes the existing id, so the row keeps it.
     */
    public void updateWatch(Watch w) {
        if (w.id == -1L) {
            addWatch(w);
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_FLAGS, w.flags);
            values.put(KEY_WATCH, w.toString());
            values.put(KEY_PRIORITY, w.priority);
            if (w.lastTrigger != null)
                values.put(KEY_LAST_TRIGGER, w.lastTrigger.getTime() / 1000);
            getDatabase().update(TABLE_WATCH, values, KEY_ID + " = " + w.id, null);
        } catch (Exception e) {
            Log.w("3c.watcher", "Failed to update watch " + w, e);
            deleteWatch(w);
            addWatch(w);
        }
    }
}
