/*
 * Robolectric tests for the battery storage. They cover the per-watch history databases
 * (recording, loading with rates and statistics, pruning, and connections shared by reference
 * count) and BatteryStore over a DatabaseSpec, including a creation that fails half way. They also
 * cover the upgrade of version 1 files to version 25, the alert rule table, and the text forms of
 * Watch and the condition classes. oldFile builds version 1 files with raw SQL, so opening them
 * through the app's classes runs the upgrade path. Most tests use their own file names so their
 * rows do not mix.
 */
package ccc71.bw;

import static ccc71.bw.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import app.support.AlertSettings;
import app.support.AppState;
import app.support.Battery;
import app.support.BatteryHistoryDatabase;
import app.support.BatteryRecord;
import app.support.BatteryStore;
import app.support.DatabaseSpec;
import app.support.PrefsEditor;
import app.support.RefCountedDatabase;
import app.support.Watch;
import ccc71.bw.data.conditions.at_condition_battery_mA_high;
import ccc71.bw.data.conditions.at_condition_battery_mA_low;
import ccc71.bw.data.conditions.at_condition_battery_percent_high;
import ccc71.bw.data.conditions.at_condition_battery_percent_low;
import ccc71.bw.data.conditions.at_condition_battery_plug;
import ccc71.bw.data.conditions.at_condition_battery_temperature_high;
import lib3c.service.watcher.data.conditions.lib3c_condition;
import lib3c.service.watcher.data.conditions.lib3c_condition_app;
import lib3c.service.watcher.data.conditions.lib3c_condition_int;
import lib3c.service.watcher.data.conditions.multi.lib3c_and_conditions;

/**
 * Battery history files of the watches, their upgrade, the alert rule table and the conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * A fixed epoch time in milliseconds, so stored and reloaded times compare exactly. Offsets
     * are milliseconds: 720000 is 12 minutes.
     */
    private static final long T0 = 1700000000000L;

    /**
     * Sets the data and returns the same object, so conditions can be built inline in arrays and
     * assignments.
     */
    private static lib3c_condition_int intCondition(lib3c_condition_int condition, int data) {
        condition.data = data;
        return condition;
    }

    /** A version 1 battery file: history and batteries without the later columns. */
    private static SQLiteDatabase oldFile(Context context, String name) {
        File file = context.getDatabasePath(name);
        // The databases folder need not exist before the app first opens a file, and
        // openOrCreateDatabase does not create folders.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table battery_history (timestamp long primary key, percent integer, voltage integer, temperature integer, current integer, plugged integer, screen integer);");
        old.execSQL("create table batteries (id integer primary key autoincrement, name text not null, original_mAh integer, min_percent integer, max_percent integer, min_voltage integer, max_voltage integer, min_voltage_ref integer, max_voltage_ref integer, measured_mAh integer, in_use_mAh integer, aging integer, use_start long, last_use_start long, last_use_end long, chg_on integer, dis_on integer, chg_off integer, dis_off integer);");
        return old;
    }


    private static void assertRoundTrip(lib3c_condition condition) {
        // Parses the text form back. The assertions then require the same class and an identical
        // text form, so no field is lost either way.
        lib3c_condition back = lib3c_condition.fromString(condition.toString());
        assertNotNull(condition.toString(), back);
        assertSame(condition.getClass(), back.getClass());
        assertEquals(condition.toString(), back.toString());
    }

    @Test
    public void historyIsRecordedLoadedPrunedAndReleased() {
        Context context = RuntimeEnvironment.getApplication();
        // The statistics are static and filled by loadHistory. Clearing them makes the values
        // asserted below come from this load only.
        BatteryHistoryDatabase.stats = null;
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(context, "node1");
        // A node id gives the file lib3c_batteries_<node>.db.
        assertTrue(context.getDatabasePath("lib3c_batteries_node1.db").exists());
        assertEquals(25, db.getDatabase().getVersion());

        // stored out of order; 12 minutes apart, 2% lost each time
        db.recordBattery(new Date(T0 + 1440000), 96, 3900, 262, -150, 0, false, 96, 0, 0);
        db.recordBattery(new Date(T0), 100, 4200, 253, -100, 0, false, 100, 0, 0);
        db.recordBattery(new Date(T0 + 720000), 98, 4000, 258, -120, 0, false, 98, 0, 0);
        // level and voltage 0: dropped; same timestamp again: ignored
        db.recordBattery(new Date(T0 + 2000000), 0, 0, 250, 0, 0, false, 0, 0, 0);
        // T0 is already stored. This row is ignored, and the first row (100%) remains, as the
        // level check shows.
        db.recordBattery(new Date(T0), 50, 3500, 300, 0, 1, true, 50, 0, 0);

        ArrayList<BatteryRecord> history = db.loadHistory(0, 0, 0, false, false);
        assertEquals(3, history.size());
        assertEquals(T0, history.get(0).date.getTime());
        assertEquals(100, history.get(0).level);
        assertEquals(25.3f, history.get(0).temperature, 0.001f);
        assertEquals(T0 + 720000, history.get(1).date.getTime());
        assertEquals(T0 + 1440000, history.get(2).date.getTime());
        // -2% in 720 s = -10%/h, in hundredths
        assertEquals(-1000, history.get(1).instantRate);
        // The average runs from the first row: -4% over 1440 s is also -10%/h, so -1000.
        assertEquals(-1000, history.get(2).averageRate);
        assertEquals(3900, BatteryHistoryDatabase.stats.minVoltage);
        assertEquals(4200, BatteryHistoryDatabase.stats.maxVoltage);
        assertEquals(-150, BatteryHistoryDatabase.stats.minCurrent);
        assertEquals(26.2f, BatteryHistoryDatabase.stats.maxTemperature, 0.001f);
        assertEquals(-1000f, BatteryHistoryDatabase.stats.minRate, 0f);

        // with oldest set, the limit keeps the newest rows, still in time order
        history = db.loadHistory(0, 0, 2, true, false);
        assertEquals(2, history.size());
        assertEquals(T0 + 720000, history.get(0).date.getTime());
        assertEquals(T0 + 1440000, history.get(1).date.getTime());

        // both bounds are excluded
        db.pruneHistory(T0, T0 + 1440000);
        history = db.loadHistory(0, 0, 0, false, false);
        assertEquals(2, history.size());
        assertEquals(T0, history.get(0).date.getTime());
        assertEquals(T0 + 1440000, history.get(1).date.getTime());

        // a second instance shares the connection; the last close2 closes it
        BatteryHistoryDatabase other = new BatteryHistoryDatabase(context, "node1");
        SQLiteDatabase shared = db.getDatabase();
        assertSame(shared, other.getDatabase());
        db.close2();
        // A second close2 on the same instance releases nothing more; the connection stays open
        // for the other instance.
        db.close2();
        assertTrue(shared.isOpen());
        assertEquals(2, other.loadHistory(0, 0, 0, false, false).size());
        other.close2();
        assertFalse(shared.isOpen());
        assertFalse(RefCountedDatabase.databases.containsKey("lib3c_batteries_node1.db"));
    }

    @Test
    public void chargingAverageStaysWhenUnpluggedAtTheSameLevel() {
        // Its own node file, so the rows of other tests do not enter the averages.
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(RuntimeEnvironment.getApplication(), "node3");
        // 1% in 600 s on usb, then unplugged at the same level
        db.recordBattery(new Date(T0), 50, 4000, 300, 500, 2, false, 50, 0, 0);
        db.recordBattery(new Date(T0 + 600000), 51, 4050, 300, 500, 2, false, 51, 0, 0);
        db.recordBattery(new Date(T0 + 1200000), 51, 4040, 300, -100, 0, false, 51, 0, 0);
        ArrayList<BatteryRecord> history = db.loadHistory(0, 0, 0, false, false);
        db.close2();
        // 1% in 600 s is 6%/h, stored in hundredths as 600.
        assertEquals(600, history.get(1).averageRate);
        // The unplugged row keeps the charging average of 600 because the level has not changed.
        assertEquals(600, history.get(2).averageRate);
    }

    @Test
    public void failedCreationRunsAgainOnTheNextOpen() {
        // A one-element array lets the anonymous spec count its runs.
        final int[] tries = {0};
        DatabaseSpec spec = new DatabaseSpec() {
            public String getName() { return "create_again.db"; }
            public int getVersion() { return 1; }
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table a (x integer)");
                // the first creation fails half way
                if (++tries[0] == 1)
                    throw new IllegalStateException("disk full");
                db.execSQL("create table b (x integer)");
            }
            public void onUpgrade(SQLiteDatabase db, int oldVer) { }
        };
        BatteryStore store = new BatteryStore(RuntimeEnvironment.getApplication(), spec);
        // This insert succeeds only if table b exists, which means a full creation ran. The second
        // run's create of table a would fail if the first attempt's table had been kept. The first
        // exception does not reach the test.
        store.getDatabase().execSQL("insert into b values (1)");
        assertEquals(2, tries[0]);
        store.close2();
    }

    @Test
    public void olderBatteryFileIsUpgradedKeepingRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name matches node "old", so the BatteryHistoryDatabase below opens this file.
        SQLiteDatabase old = oldFile(context, "lib3c_batteries_old.db");
        old.execSQL("insert into battery_history values (?, 80, 4100, 300, -90, 2, 1)", new Object[] { T0 });
        old.execSQL("insert into battery_history values (?, 79, 4090, 301, -95, 0, 0)", new Object[] { T0 + 600000 });
        old.execSQL("insert into batteries (name, original_mAh) values ('Old battery', 300)");
        // Version 1 makes the next open run the upgrade from 1 to 25.
        old.setVersion(1);
        // Closed so that the app's own open finds the file unlocked and upgrades it.
        old.close();

        BatteryHistoryDatabase db = new BatteryHistoryDatabase(context, "old");
        assertEquals(25, db.getDatabase().getVersion());
        ArrayList<BatteryRecord> history = db.loadHistory(0, 0, 0, false, false);
        assertEquals(2, history.size());
        assertEquals(80, history.get(0).level);
        assertEquals(4100, history.get(0).voltage);
        assertEquals(2, history.get(0).plugged);
        // The old screen column value 1 reads as screenOn.
        assertTrue(history.get(0).screenOn);
        assertEquals(79, history.get(1).level);
        // new rows go into the upgraded table with the v25 columns
        db.recordBattery(new Date(T0 + 1200000), 78, 4080, 302, -90, 0, false, 77, -5, 1);
        history = db.loadHistory(0, 0, 0, false, false);
        assertEquals(3, history.size());
        assertEquals(77, history.get(2).normalizedLevel);
        assertEquals(1, history.get(2).reset);
        // Counts the tables the upgrade must add. All three names must exist.
        Cursor cursor = db.getDatabase().rawQuery("select count(*) from sqlite_master where name in ('markers', 'marker_stats', 'cycles')", null);
        cursor.moveToFirst();
        assertEquals(3, cursor.getInt(0));
        cursor.close();
        db.close2();

        // the old battery row reads back with every battery column
        BatteryStore store = new BatteryStore(context, 0, "old");
        Battery battery = store.getBattery(1);
        store.close2();
        assertNotNull(battery);
        assertEquals("Old battery", battery.name);
        // The old original_mAh column maps to originalMah.
        assertEquals(300, battery.originalMah);
    }

    @Test
    public void olderSharedFileRebuildsBatteryTotals() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefsEditor editor = AppState.editor();
        // -1 means no battery has been chosen, so the wait below can tell when the upgrade has
        // assigned one.
        editor.putInt("currentBattery", -1);
        AppState.applyEditor(editor);
        // A file name without a node suffix is the one that the node-less constructors below open.
        SQLiteDatabase old = oldFile(context, "lib3c_batteries.db");
        // charging 10% at 600 mA, then unplugged
        old.execSQL("insert into battery_history values (?, 50, 4000, 300, 600, 1, 1)", new Object[] { T0 });
        old.execSQL("insert into battery_history values (?, 60, 4100, 300, 600, 1, 1)", new Object[] { T0 + 600000 });
        old.execSQL("insert into battery_history values (?, 59, 4090, 300, 100, 0, 0)", new Object[] { T0 + 1200000 });
        old.setVersion(1);
        old.close();

        BatteryHistoryDatabase db = new BatteryHistoryDatabase(context);
        assertEquals(25, db.getDatabase().getVersion());
        assertEquals(3, db.loadHistory(0, 0, 0, false, false).size());
        db.close2();
        // The battery totals are rebuilt in the background after the upgrade. Setting
        // currentBattery marks the end of that rebuild.
        assertTrue(idleUntil(() -> AppState.getPrefs().getInt("currentBattery", -1) != -1));
        BatteryStore store = new BatteryStore(context, 0);
        Battery battery = store.getBattery(AppState.getPrefs().getInt("currentBattery", -1));
        store.close2();
        // The rebuilt battery takes the stock name from resources, and its totals are built from
        // the three old rows.
        assertEquals(context.getString(R.string.battery_stock_name), battery.name);
        assertEquals(1, battery.totalCycles);
        assertEquals(116, battery.totalMah);
        assertEquals(9, battery.totalPercent);
    }

    @Test
    public void failedBatteryInsertKeepsTheStoredBatteries() {
        BatteryStore store = new BatteryStore(RuntimeEnvironment.getApplication(), 0, "kept");
        Battery kept = new Battery();
        kept.name = "Kept";
        store.addBattery(kept);
        // A successful insert gives the battery its new row id.
        assertTrue(kept.id > 0);
        // a battery without a name is refused
        Battery unnamed = new Battery();
        store.addBattery(unnamed);
        // A refused insert leaves the id at -1, and the battery stored before it is still
        // readable.
        assertEquals(-1, unnamed.id);
        assertNotNull(store.getBattery(kept.id));
        store.close2();
    }

    @Test
    public void alertRulesAreStoredUpdatedListedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        BatteryStore store = new BatteryStore(context, 5);
        // Emptying the watch table makes the counts and order below depend only on the rules added
        // here.
        store.getDatabase().delete("watch", null, null);
        Watch low = new Watch(null);
        low.condition = intCondition(new at_condition_battery_percent_low(), 15);
        low.alert = new AlertSettings(null);
        low.alert.vibrate = true;
        low.alert.ringtone = "content://media/internal/audio/media/12";
        low.priority = 5;
        Watch hot = new Watch(null);
        hot.condition = intCondition(new at_condition_battery_temperature_high(), 45);
        hot.priority = 2;
        hot.flags = 0;
        store.addWatch(low);
        store.addWatch(hot);
        assertTrue(low.id > 0);
        assertTrue(hot.id > 0 && hot.id != low.id);

        ArrayList<Watch> watches = store.getWatches();
        assertEquals(2, watches.size());
        // Rules are listed by ascending priority, so hot (2) comes before low (5).
        assertEquals(hot.id, watches.get(0).id);
        assertEquals(0, watches.get(0).flags);
        Watch read = watches.get(1);
        assertEquals(low.id, read.id);
        assertEquals(5, read.priority);
        assertEquals(low.condition.toString(), read.condition.toString());
        assertEquals(low.alert.toString(), read.alert.toString());
        assertEquals("content://media/internal/audio/media/12", read.alert.ringtone);

        // update moves the low rule first and stores the trigger time in seconds
        read.priority = 1;
        read.flags = 0;
        // Stored in whole seconds: 1234567890123 ms is saved as 1234567890 and read back as
        // 1234567890000, losing 123 ms.
        read.lastTrigger = new Date(1234567890123L);
        store.updateWatch(read);
        watches = store.getWatches();
        assertEquals(low.id, watches.get(0).id);
        assertEquals(1, watches.get(0).priority);
        assertEquals(0, watches.get(0).flags);
        assertEquals(1234567890000L, watches.get(0).lastTrigger.getTime());
        assertEquals(hot.id, watches.get(1).id);

        // an unsaved rule (id -1) is added by updateWatch
        Watch plug = new Watch(null);
        plug.condition = intCondition(new at_condition_battery_plug(), 1);
        plug.priority = 9;
        store.updateWatch(plug);
        assertTrue(plug.id > 0);

        // After the update, the second rule listed is hot, so hot is the one deleted.
        store.deleteWatch(watches.get(1));
        watches = store.getWatches();
        // Low (priority 1) and plug (priority 9) remain, in priority order.
        assertEquals(2, watches.size());
        assertEquals(low.id, watches.get(0).id);
        assertEquals(plug.id, watches.get(1).id);
        store.close2();
    }

    @Test
    public void watchComesBackFromItsStringForm() {
        Watch watch = new Watch(null);
        watch.id = 7;
        watch.priority = 3;
        watch.flags = 0;
        watch.profileId = 4;
        lib3c_and_conditions and = new lib3c_and_conditions();
        and.conditions = new lib3c_condition[] { intCondition(new at_condition_battery_percent_high(), 90),
                intCondition(new at_condition_battery_mA_high(), 500) };
        watch.condition = and;
        watch.alert = new AlertSettings(null);
        watch.alert.lights = true;
        watch.alert.insistent = true;
        // The ringtone contains "|" and "," (which separate fields in the text form, as the string
        // parsed at the end of this file shows) and "~". The text form must still read back to the
        // same URI.
        watch.alert.ringtone = "file:///sdcard/a|b~c,d.ogg";

        String text = watch.toString();
        // No raw "~" may appear in the text form.
        assertFalse(text.contains("~"));
        Watch back = new Watch(text);
        assertEquals(7, back.id);
        assertEquals(3, back.priority);
        assertEquals(0, back.flags);
        assertEquals(4, back.profileId);
        assertTrue(back.condition instanceof lib3c_and_conditions);
        assertEquals(and.toString(), back.condition.toString());
        assertTrue(back.alert.lights);
        assertFalse(back.alert.vibrate);
        assertTrue(back.alert.insistent);
        assertEquals("file:///sdcard/a|b~c,d.ogg", back.alert.ringtone);
        // Re-encoding the parsed rule gives the same text, so the form is stable over repeated
        // saves.
        assertEquals(text, back.toString());
    }

    @Test
    public void everyConditionRoundTripsWithItsSummary() {
        Context context = RuntimeEnvironment.getApplication();
        // The temperature preference "0" makes the summaries show degrees Celsius, as the expected
        // text does.
        AppState.applyEditor(AppState.editor().setString(context.getString(R.string.PREFSKEY_TEMPERATURE), "0"));
        lib3c_condition[] conditions = {
                intCondition(new at_condition_battery_percent_high(), 20),
                intCondition(new at_condition_battery_percent_low(), 15),
                intCondition(new at_condition_battery_mA_high(), 500),
                intCondition(new at_condition_battery_mA_low(), -300),
                intCondition(new at_condition_battery_temperature_high(), 45),
                intCondition(new at_condition_battery_plug(), 1),
        };
        String[] summaries = { "batt % >= 20", "batt % <= 15", "mA >= 500", "mA <= -300", "batt temp >= 45.0°C", "USB" };
        for (int i = 0; i < conditions.length; i++) {
            assertRoundTrip(conditions[i]);
            assertEquals(summaries[i], lib3c_condition.fromString(conditions[i].toString()).getSummary(context));
        }
        // The text form is the class name, "_", then the data.
        assertEquals("ccc71.bw.data.conditions.at_condition_battery_percent_high_20", conditions[0].toString());

        lib3c_condition_app app = new lib3c_condition_app();
        // Package names are joined by "+", and the label follows the colon. The summary uses the
        // label, and both packages are kept.
        app.fromData("com.a.mail+com.b.mail:Mail");
        assertRoundTrip(app);
        lib3c_condition_app appBack = (lib3c_condition_app) lib3c_condition.fromString(app.toString());
        assertEquals("Current app: Mail", appBack.getSummary(context));
        assertEquals(2, appBack.getPackageNames().length);

        lib3c_and_conditions and = new lib3c_and_conditions();
        and.conditions = new lib3c_condition[] { conditions[0], conditions[3], app };
        assertRoundTrip(and);
        lib3c_and_conditions andBack = (lib3c_and_conditions) lib3c_condition.fromString(and.toString());
        assertEquals(3, andBack.conditions.length);
        assertEquals(conditions[3].toString(), andBack.conditions[1].toString());
        // Child summaries are joined with " and " in their order.
        assertEquals("batt % >= 20 and mA <= -300 and Current app: Mail", andBack.getSummary(context));

        // an and inside an and
        lib3c_and_conditions outer = new lib3c_and_conditions();
        outer.conditions = new lib3c_condition[] { and, conditions[5] };
        assertRoundTrip(outer);
        // A nested and is flattened into one list in the summary.
        assertEquals("batt % >= 20 and mA <= -300 and Current app: Mail and USB",
                lib3c_condition.fromString(outer.toString()).getSummary(context));
    }

    @Test
    public void plugSummaryCoversEveryCode() {
        Context context = RuntimeEnvironment.getApplication();
        String[] expected = { "AC", "USB", "Wireless", "Plugged", "Unplugged", "Unplugged" };
        // 0 to 3 each have their own name. 4 and -1 both read as Unplugged.
        int[] codes = { 0, 1, 2, 3, 4, -1 };
        for (int i = 0; i < codes.length; i++)
            assertEquals(expected[i], intCondition(new at_condition_battery_plug(), codes[i]).getSummary(context));
    }

    @Test
    public void unknownOrBadConditionStringsGiveNull() {
        // An unknown condition class gives null rather than an exception.
        assertNull(lib3c_condition.fromString("ccc71.bw.data.conditions.at_condition_unknown_20"));
        assertNull(lib3c_condition.fromString("no separator"));
        assertNull(lib3c_condition.fromString(null));
        // bad int data, and a class that is not a condition
        assertNull(lib3c_condition.fromString("ccc71.bw.data.conditions.at_condition_battery_percent_high_abc"));
        // A class that exists but is not a condition is refused the same way.
        assertNull(lib3c_condition.fromString("java.lang.Object_1"));
        // a rule whose condition class is unknown keeps its other fields
        Watch watch = new Watch("3|1|1|-1|0,1,0,|ccc71.bw.data.conditions.at_condition_gone_5");
        assertNull(watch.condition);
        assertEquals(3, watch.id);
        assertTrue(watch.alert.vibrate);
    }
}
