/*
 * Drives the device_watch alert-rule editor under Robolectric as a user would. The tests start it
 * with or without a stored watch string, pick drop-down entries, move seek bars with key events,
 * type into the value dialog and press OK, cancel or a row's remove button. Each row is a
 * device_watch_condition, and the tests expect the last row to be an empty add row, so n
 * conditions give n + 1 children. Background work is awaited with idleUntil, and saved rules are
 * read back from BatteryStore to compare with the activity's result intent.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.support.AlertSettings;
import app.support.BatteryStore;
import app.support.Lib3cUtils;
import app.support.Watch;

import ccc71.bw.activities.device_watch;
import ccc71.bw.data.conditions.at_condition_battery_mA_high;
import ccc71.bw.data.conditions.at_condition_battery_mA_low;
import ccc71.bw.data.conditions.at_condition_battery_percent_high;
import ccc71.bw.data.conditions.at_condition_battery_percent_low;
import ccc71.bw.data.conditions.at_condition_battery_plug;
import ccc71.bw.data.conditions.at_condition_battery_temperature_high;
import ccc71.bw.data.device_watch_condition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import lib3c.service.watcher.data.conditions.lib3c_condition;
import lib3c.service.watcher.data.conditions.lib3c_condition_int;
import lib3c.service.watcher.data.conditions.multi.lib3c_and_conditions;
import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.ui.widgets.lib3c_image_button;
import lib3c.ui.widgets.lib3c_seek_value_bar;
import lib3c.ui.widgets.lib3c_temperature;

/**
 * The alert-rule editor device_watch: new rule, editing values, saving/cancelling, editing a
 * stored rule.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertEditorTest {


    /**
     * setup runs the activity through create, start and resume. A null watch leaves out the extra,
     * which opens an empty new rule.
     */
    private static device_watch start(String watch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), device_watch.class);
        if (watch != null) {
            intent.putExtra("ccc71.at.watch", watch);
        }
        return Robolectric.buildActivity(device_watch.class, intent).setup().get();
    }

    /**
     * Every child is cast, which holds because all the editor's rows, the add row included, are
     * device_watch_condition.
     */
    private static device_watch_condition row(device_watch activity, int index) {
        return (device_watch_condition) activity.conditionsLayout.getChildAt(index);
    }

    /**
     * Looks only at direct children and matches subclasses too, so asking for TextView can return
     * a button such as the drop-down, whichever comes first.
     */
    private static <T extends View> T child(ViewGroup row, Class<T> type) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (type.isInstance(row.getChildAt(i))) {
                return type.cast(row.getChildAt(i));
            }
        }
        return null;
    }

    /** Opens a row's drop-down and picks the entry at position, as a user does. */
    private static void pick(ViewGroup row, int position) {
        // The click must open a popup, and the item click must reach the drop-down's onItemClick.
        // Idling the main looper then runs whatever the editor posted in response.
        lib3c_drop_down drop = child(row, lib3c_drop_down.class);
        assertTrue(drop.performClick());
        assertNotNull(drop.popupWindow);
        assertTrue(drop.popupWindow.performItemClick(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String summary(device_watch activity) {
        return activity.watchConfig.condition.getSummary(activity);
    }

    /**
     * Each pick on the add row turns it into condition i and appends a fresh add row, so after
     * pick i there are i + 2 children and the newest one has no condition.
     */
    @Test
    public void newRuleAddsEachConditionKindAndRemovesRows() {
        device_watch activity = start(null);
        assertEquals(1, activity.conditionsLayout.getChildCount());
        lib3c_drop_down add = child(row(activity, 0), lib3c_drop_down.class);
        assertEquals(activity.getString(R.string.text_add_condition), add.getText().toString());
        assertEquals(6, add.entries.length);
        assertFalse(activity.okButton.isEnabled());

        Class<?>[] kinds = {at_condition_battery_percent_high.class, at_condition_battery_percent_low.class,
                at_condition_battery_mA_high.class, at_condition_battery_mA_low.class,
                at_condition_battery_temperature_high.class, at_condition_battery_plug.class};
        for (int i = 0; i < kinds.length; i++) {
            pick(row(activity, i), i);
            device_watch_condition r = row(activity, i);
            assertSame(kinds[i], r.condition.getClass());
            assertNotNull(child(r, lib3c_image_button.class));
            assertEquals(r.condition.getName(activity), child(r, TextView.class).getText().toString());
            assertEquals(i + 2, activity.conditionsLayout.getChildCount());
            assertNull(row(activity, i + 1).condition);
            assertTrue(activity.okButton.isEnabled());
        }
        // Row 1 holds the percent-low condition; its bar covers 0..100 with a % unit.
        lib3c_seek_value_bar percent = child(row(activity, 1), lib3c_seek_value_bar.class);
        assertEquals(0, percent.minValue);
        assertEquals(100, percent.maxValue);
        assertEquals("%", percent.unit);
        lib3c_seek_value_bar mA = child(row(activity, 2), lib3c_seek_value_bar.class);
        assertEquals(-5000, mA.minValue);
        assertEquals(5000, mA.maxValue);
        assertEquals(100, mA.step);
        // 0 sits at position 50 of 100 on the -5000..5000 bar.
        assertEquals("0mA", mA.valueView.getText().toString());
        lib3c_temperature temp = child(row(activity, 4), lib3c_temperature.class);
        assertEquals(30, temp.minTemperature);
        assertEquals(60, temp.maxTemperature);
        assertEquals(5, child(row(activity, 5), lib3c_drop_down.class).entries.length);
        // Several conditions are combined into one and-condition that holds all six.
        assertTrue(activity.watchConfig.condition instanceof lib3c_and_conditions);
        assertEquals(6, ((lib3c_and_conditions) activity.watchConfig.condition).conditions.length);

        // the X of each row removes it; OK goes off with the last condition
        for (int left = 6; left > 0; left--) {
            // Row 0 is removed each time. Before the click there are left conditions plus the add
            // row; after it there are left children, that is left - 1 conditions plus the add row.
            assertTrue(child(row(activity, 0), lib3c_image_button.class).performClick());
            assertEquals(left, activity.conditionsLayout.getChildCount());
            assertEquals(left - 1, activity.rowConditions.size());
            assertEquals(left > 1, activity.okButton.isEnabled());
        }
        // Removing the last condition clears the watch's condition rather than keeping an empty
        // and-condition.
        assertNull(activity.watchConfig.condition);
        assertNull(row(activity, 0).condition);
    }

    @Test
    public void editedValuesChangeTheirConditionAndSummary() throws Exception {
        device_watch activity = start(null);
        pick(row(activity, 0), 0);  // percent >=
        pick(row(activity, 1), 4);  // temperature >=
        pick(row(activity, 2), 5);  // plug
        pick(row(activity, 3), 2);  // mA >=
        lib3c_condition_int percent = (lib3c_condition_int) row(activity, 0).condition;
        lib3c_condition_int temperature = (lib3c_condition_int) row(activity, 1).condition;
        lib3c_condition_int plug = (lib3c_condition_int) row(activity, 2).condition;
        lib3c_condition_int mA = (lib3c_condition_int) row(activity, 3).condition;

        // seek bars moved by the user with an arrow key: one key step each
        lib3c_seek_value_bar bar = child(row(activity, 0), lib3c_seek_value_bar.class);
        // The step comes from the seek bar's own key increment, so the test does not depend on its
        // value.
        int percentStep = bar.seekBar.getKeyProgressIncrement();
        // A key press counts as a user change, so the new value is delivered on the serial
        // executor and has to be waited for.
        bar.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(idleUntil(() -> percent.data == percentStep));
        assertEquals(percentStep + "%", bar.valueView.getText().toString());
        lib3c_temperature temp = child(row(activity, 1), lib3c_temperature.class);
        // The temperature bar starts at its 30 degree minimum, so one key step lands on 30 plus
        // the increment.
        int hot = 30 + temp.seekBar.getKeyProgressIncrement();
        temp.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Waiting for busy to clear means the TemperatureTask has finished as well.
        assertTrue(idleUntil(() -> temperature.data == hot && !temp.busy));
        assertEquals(hot, temp.temperature, 0f);
        // plug choice
        pick(row(activity, 2), 2);
        assertEquals(2, plug.data);
        assertEquals(activity.getString(R.string.battery_plugged_wireless),
                child(row(activity, 2), lib3c_drop_down.class).getText().toString());
        // mA typed into the value dialog
        lib3c_seek_value_bar mAbar = child(row(activity, 3), lib3c_seek_value_bar.class);
        assertTrue(mAbar.valueView.performClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        mAbar.dialogInput.setText("-1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // -1234 is snapped down to the step below it: -5000 + 37 * 100 = -1300.
        assertTrue(idleUntil(() -> mA.data == -1300));
        assertEquals("-1300mA", mAbar.valueView.getText().toString());

        // The summary lists the conditions in row order, joined by the localised "and" word with a
        // space on each side; the temperature prints with one decimal and °C.
        String and = " " + activity.getString(R.string.text_and) + " ";
        assertEquals("batt % >= " + percentStep + and + "batt temp >= " + hot + ".0°C" + and
                + activity.getString(R.string.battery_plugged_wireless) + and + "mA >= -1300", summary(activity));
    }

    @Test
    public void okSavesTheRuleAndCancelReturnsCanceled() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        device_watch activity = start(null);
        pick(row(activity, 0), 1);  // percent <=
        pick(row(activity, 1), 3);  // mA <=
        // Saving finishes the activity asynchronously, hence the wait on isFinishing.
        assertTrue(activity.okButton.performClick());
        assertTrue(idleUntil(activity::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // A result without an old watch marks a newly created rule.
        assertNull(result.getStringExtra("ccc71.at.old.watch"));
        Watch returned = new Watch(result.getStringExtra("ccc71.at.watch"));
        assertTrue(returned.condition instanceof lib3c_and_conditions);
        assertEquals("batt % <= 0 and mA <= 0", returned.condition.getSummary(ctx));
        assertNotNull(returned.alert);

        // The saved rule is read back from storage and must match the returned one by its string
        // form.
        BatteryStore store = new BatteryStore(ctx, 5);
        ArrayList<Watch> watches = store.getWatches();
        store.close2();
        assertEquals(1, watches.size());
        assertEquals(returned.condition.toString(), watches.get(0).condition.toString());
        assertEquals(returned.alert.toString(), watches.get(0).alert.toString());

        device_watch other = start(null);
        pick(row(other, 0), 0);
        // Cancel finishes the activity at once with RESULT_CANCELED.
        assertTrue(other.findViewById(R.id.button_cancel).performClick());
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void changedConditionDropsItsNotificationChannel() {
        device_watch activity = start(null);
        pick(row(activity, 0), 5);  // plug, AC
        String first = summary(activity);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the hash of the summary string. Adding a second condition changes the
        // summary, so the old channel must be gone.
        String id = String.valueOf(first.hashCode());
        nm.createNotificationChannel(new NotificationChannel(id, first, NotificationManager.IMPORTANCE_DEFAULT));
        pick(row(activity, 1), 0);
        assertNull(nm.getNotificationChannel(id));
        assertEquals(first + " " + activity.getString(R.string.text_and) + " batt % >= 0", summary(activity));
    }

    @Test
    public void andRuleWithUnreadableOrNoConditionsStillWorks() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A serialized and-condition is the class name and an underscore, followed by its
        // children, base64-encoded and separated by ^.
        String and = lib3c_and_conditions.class.getName() + "_";
        // a child of an unknown kind reads back as a null entry, and is skipped
        lib3c_and_conditions read = (lib3c_and_conditions) lib3c_condition.fromString(and
                + Lib3cUtils.base64Encode("no.such.condition_1".getBytes()) + "^"
                + Lib3cUtils.base64Encode(new at_condition_battery_plug().toString().getBytes()));
        assertNull(read.conditions[0]);
        assertFalse(read.onApp());
        assertTrue(read.onBattery());
        assertTrue(read.isTrue());
        // with no child left, the rule is never true, has no summary and opens with its add row
        lib3c_and_conditions empty = (lib3c_and_conditions) lib3c_condition.fromString(and);
        assertFalse(empty.isTrue());
        assertEquals("", empty.getSummary(ctx));
        Watch stored = new Watch(null);
        stored.condition = empty;
        device_watch activity = start(stored.toString());
        assertEquals(1, activity.conditionsLayout.getChildCount());
        assertNull(row(activity, 0).condition);
    }

    /**
     * A two-condition rule is stored first, so the test can check that saving the edit updates it
     * in place.
     */
    @Test
    public void editingAStoredRuleShowsItAndUpdatesTheSameRow() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Watch stored = new Watch(null);
        at_condition_battery_temperature_high hot = new at_condition_battery_temperature_high();
        hot.data = 45;
        at_condition_battery_plug plug = new at_condition_battery_plug();
        plug.data = 1;
        lib3c_and_conditions and = new lib3c_and_conditions();
        and.conditions = new lib3c_condition[]{hot, plug};
        stored.condition = and;
        stored.alert = new AlertSettings("1,1,0,");
        BatteryStore store = new BatteryStore(ctx, 5);
        store.addWatch(stored);
        store.close2();
        String extra = stored.toString();

        // Two conditions plus the add row.
        device_watch activity = start(extra);
        assertEquals(3, activity.conditionsLayout.getChildCount());
        assertEquals(45, child(row(activity, 0), lib3c_temperature.class).temperature, 0f);
        // Plug data 1 shows as the USB entry.
        assertEquals(activity.getString(R.string.battery_plugged_usb),
                child(row(activity, 1), lib3c_drop_down.class).getText().toString());
        assertNull(row(activity, 2).condition);
        assertTrue(activity.okButton.isEnabled());

        // drop the temperature, set the plug to AC and save
        assertTrue(child(row(activity, 0), lib3c_image_button.class).performClick());
        // Removing row 0 moves the plug row up, so this pick sets entry 0 on the plug condition.
        pick(row(activity, 0), 0);
        assertTrue(activity.okButton.performClick());
        assertTrue(idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The old watch string comes back unchanged alongside the new one.
        assertEquals(extra, shadowOf(activity).getResultIntent().getStringExtra("ccc71.at.old.watch"));

        store = new BatteryStore(ctx, 5);
        ArrayList<Watch> watches = store.getWatches();
        store.close2();
        assertEquals(1, watches.size());
        Watch saved = watches.get(0);
        // The same id and still one watch show the stored rule was updated, not added. With one
        // condition left, it is saved as that condition rather than as an and-condition.
        assertEquals(stored.id, saved.id);
        assertTrue(saved.condition instanceof at_condition_battery_plug);
        assertEquals(0, ((lib3c_condition_int) saved.condition).data);
        // The alert settings pass through the edit unchanged.
        assertEquals("1,1,0,", saved.alert.toString());
    }
}
