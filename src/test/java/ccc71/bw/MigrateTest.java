/*
 * Robolectric tests of the battery_migrate dialog. Each test writes history files through
 * BatteryHistoryDatabase, sometimes connects a watch with WearableLink.connect, and then opens the
 * activity with open(). open() waits until the list holds one row per file. The assertions read
 * MigrationRecord items from the adapter and build rows with getView to check which views are
 * shown. tearDown runs after every test, so a watch connected in one test is not seen by the next.
 */
package ccc71.bw;

import static ccc71.bw.TestSupport.idleUntil;
import static ccc71.bw.TestSupport.stepUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.support.BatteryHistoryDatabase;
import app.support.DateFormats;
import app.support.MigrationRecord;
import app.support.RefCountedDatabase;

import ccc71.bw.activities.battery_migrate;

import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The history migration dialog: the history files it lists, loading one into the connected
 * watch's file, and the dialog without a watch, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MigrateTest {
    @After
    public void tearDown() {
        // Without this, the n1 watch connected by the first two tests could still be linked when
        // withoutWatchListsFilesAndOffersNoLoad runs.
        WearableLink.reset();
    }


    /** Writes count rows one second apart from start into the history file of tag (null: shared). */
    private static void history(String tag, long start, int count) {
        // Each tag writes its own file. For example, history("n2", 2_000_000L, 4) writes stamps
        // 2_000_000 to 2_003_000, so the oldest stamp is start and the newest is start + (count -
        // 1) * 1000.
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(RuntimeEnvironment.getApplication(), tag);
        for (int i = 0; i < count; i++)
            db.recordBattery(new Date(start + i * 1000L), 50, 3800, 300, -100, 0, true, 50, 0, 0);
        db.close2();
    }

    /** Opens the dialog as Android does and waits until the task has filled the list. */
    private static battery_migrate open(final int rows) throws Exception {
        // Final so the idleUntil lambda below can capture it.
        final battery_migrate activity;
        // as on a phone, the dialog is laid out before the task has read the files
        synchronized (RefCountedDatabase.LOCK) {
            activity = Robolectric.buildActivity(battery_migrate.class).setup().get();
        }
        // The null check keeps getCount off a list whose adapter is not set yet. The count check
        // waits until every expected file has been read.
        assertTrue(idleUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows));
        return activity;
    }

    /** The list is laid out on screen with one row per history file. */
    private static boolean onScreen(battery_migrate activity, int rows) {
        // A positive height shows the list has been laid out, and the child count shows every row
        // has a view on screen.
        return list(activity).getHeight() > 0 && list(activity).getChildCount() == rows;
    }

    private static ListView list(battery_migrate activity) {
        return activity.findViewById(R.id.lv_migrate);
    }

    private static MigrationRecord record(battery_migrate activity, int position) {
        return (MigrationRecord) list(activity).getAdapter().getItem(position);
    }

    private static View row(battery_migrate activity, int position) {
        ListView list = list(activity);
        // Passing a null convertView makes the adapter build a fresh row, so a row can be checked
        // whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void opensAsDialogListingEachHistoryFileWatchFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        history(null, 1_000_000L, 2);
        history("n2", 2_000_000L, 4);
        history("n1", 3_000_000L, 3);
        // The watch's display name "Watch 1" is the text the load confirmation quotes in the next
        // test.
        WearableLink.connect("n1", "Watch 1", null, "battery-data");

        // Three rows: the shared file, n2 and the watch's own n1.
        battery_migrate activity = open(3);

        // the history list sits in the dialog frame, the window is centred and narrower than the screen
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(Gravity.CENTER, window.gravity);
        // The width must be positive and at most 9/10 of the display width, so the window is
        // narrower than the screen.
        assertTrue(window.width > 0 && window.width <= context.getResources().getDisplayMetrics().widthPixels * 9 / 10);
        assertEquals(R.id.custom, ((View) list(activity).getParent()).getId());
        Button ok = activity.findViewById(R.id.button_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(context.getString(android.R.string.ok), ok.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_cancel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_middle).getVisibility());

        // The load button's tag carries the row's MigrationRecord, which is how the first
        // on-screen child is matched to n1.
        assertTrue(stepUntil(() -> onScreen(activity, 3) && "n1".equals(((MigrationRecord) list(activity).getChildAt(0).findViewById(R.id.b_load).getTag()).name)));
        MigrationRecord own = record(activity, 0);
        assertEquals("n1", own.name);
        assertEquals(3, own.records);
        assertEquals(3_000_000L, own.oldest);
        // Three rows starting at 3_000_000 end at 3_000_000 + 2 * 1000 = 3_002_000.
        assertEquals(3_002_000L, own.newest);
        View first = row(activity, 0);
        assertEquals("3 " + context.getString(R.string.text_records), ((TextView) first.findViewById(R.id.db_records)).getText().toString());
        assertEquals(DateFormats.format(null, new Date(3_000_000L)), ((TextView) first.findViewById(R.id.db_oldest)).getText().toString());
        assertEquals(DateFormats.format(null, new Date(3_002_000L)), ((TextView) first.findViewById(R.id.db_newest)).getText().toString());
        // The connected watch's own row offers no load and hides its name.
        assertEquals(View.GONE, first.findViewById(R.id.b_load).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.db_name).getVisibility());

        // the shared file and the other watch's file follow, in any order
        MigrationRecord shared = record(activity, 1).name == null ? record(activity, 1) : record(activity, 2);
        MigrationRecord other = shared == record(activity, 1) ? record(activity, 2) : record(activity, 1);
        assertNull(shared.name);
        assertEquals(2, shared.records);
        assertEquals(1_000_000L, shared.oldest);
        assertEquals(1_001_000L, shared.newest);
        assertEquals("n2", other.name);
        assertEquals(4, other.records);
        assertEquals(2_003_000L, other.newest);
    }

    @Test
    public void loadConfirmsCopiesIntoTheWatchFileAndOkCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        history("n1", 5_000_000L, 3);
        history("n2", 1_000_000L, 2);
        // overlaps the watch's own range: no load button, the overlap note instead
        history("n3", 5_001_500L, 2);
        WearableLink.connect("n1", "Watch 1", null, "battery-data");
        battery_migrate activity = open(3);

        // After the watch row, n2 sits at position 1 or 2. Then 3 - n2 gives the other position, 2
        // or 1, for n3.
        int n2 = "n2".equals(record(activity, 1).name) ? 1 : 2;
        View overlapping = row(activity, 3 - n2);
        assertEquals(View.GONE, overlapping.findViewById(R.id.b_load).getVisibility());
        assertEquals(View.VISIBLE, overlapping.findViewById(R.id.tv_overlap).getVisibility());
        View load = row(activity, n2).findViewById(R.id.b_load);
        assertEquals(View.VISIBLE, load.getVisibility());

        load.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // The message names the 2 records being copied and the connected watch's name.
        assertEquals(context.getString(R.string.text_migrate_warning, 2, "Watch 1"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the copy, the watch file holds 3 + 2 = 5 rows. Its oldest stamp, 1_000_000, comes
        // from n2 and its newest, 5_002_000, from n1.
        assertTrue(idleUntil(() -> list(activity).getAdapter() != null && record(activity, 0).records == 5));
        assertEquals("n1", record(activity, 0).name);
        assertEquals(1_000_000L, record(activity, 0).oldest);
        assertEquals(5_002_000L, record(activity, 0).newest);
        // The list still shows three rows after the load, so the source file n2 stays listed.
        assertTrue(stepUntil(() -> onScreen(activity, 3)));

        activity.findViewById(R.id.button_ok).performClick();
        // OK ends the activity rather than only closing the confirmation.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutWatchListsFilesAndOffersNoLoad() throws Exception {
        history(null, 1_000_000L, 2);
        history("n2", 2_000_000L, 4);

        battery_migrate activity = open(2);

        ListAdapter adapter = list(activity).getAdapter();
        int total = 0;
        // The row order is not fixed, so the counts are summed: 2 + 4 = 6.
        for (int i = 0; i < adapter.getCount(); i++) {
            total += record(activity, i).records;
            View row = row(activity, i);
            assertEquals(View.GONE, row.findViewById(R.id.b_load).getVisibility());
            // With no watch connected, no row is treated as the watch's own, so every row shows
            // its name and none offers a load.
            assertEquals(View.VISIBLE, row.findViewById(R.id.db_name).getVisibility());
        }
        assertEquals(6, total);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_ok).getVisibility());
    }
}
