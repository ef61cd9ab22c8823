/*
 * Robolectric tests of the main screen. battery_tabs builds one tab for the alert rules and one
 * per connected watch, WatchListFragment lists the rules stored in BatteryStore, and row menus
 * change them. Each change is sent to every watch connected through WearableLink. Rules are
 * written straight into the table with addRule and read back with storedRules, so each test checks
 * both the screen and what is stored. Work runs on the HueTask executors and watch messages arrive
 * later, so assertions wait through stepUntil and shows. Static state is cleared before and after
 * each test: the preference store, the last watch message, the watch table, connected watches,
 * dialogs and purchases.
 */
package ccc71.bw;

import static ccc71.bw.TestSupport.stepUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.support.AlertSettings;
import app.support.AppState;
import app.support.BatteryStore;
import app.support.BillingConnection;
import app.support.DateFormats;
import app.support.FragmentEntry;
import app.support.HueTask;
import app.support.ListDialog;
import app.support.TabPagerAdapter;
import app.support.Watch;
import app.support.WatchListFragment;
import app.support.WatchSyncListener;
import app.support.YesNoDialog;

import ccc71.bw.activities.battery_tabs;
import ccc71.bw.activities.device_watch;
import ccc71.bw.data.conditions.at_condition_battery_percent_low;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen: battery_tabs with its tabs, the alert-rule list (WatchListFragment), the rule
 * actions and the sync of the rules to the watches.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The preference store and the open databases are static: each test starts afresh. */
    private static void clearStatics() {
        AppState.prefStore = null;
        WatchListFragment.lastMessage = null;
        // Deleting every row of the watch table leaves the rule list empty at the start of each
        // test.
        BatteryStore store = new BatteryStore(RuntimeEnvironment.getApplication(), 5);
        store.getDatabase().delete("watch", null, null);
        store.close2();
    }

    @Before
    public void setUp() {
        clearStatics();
        // failing is static, so a test that stopped while sends were failing would otherwise make
        // the next test's sends fail too.
        failing = false;
    }

    @After
    public void tearDown() throws Exception {
        // the tasks still running end in this test
        stepUntil(() -> HueTask.serialExecutor.active == 0 && HueTask.parallelExecutor.active == 0);
        // Connected watches and their handlers are forgotten only after the executors drain, so no
        // task is still sending to a watch from this test.
        WearableLink.reset();
        YesNoDialog.shownRequests.clear();
        BillingConnection.setPurchased("enable_all_weekly", false);
        BillingConnection.setPurchased("multi_watch", false);
        clearStatics();
    }


    /**
     * Starts battery_tabs as the launcher would, with the tab id in the extra when one is given.
     * Returns once the pager has an adapter, which setup alone does not guarantee.
     */
    private static ActivityController<battery_tabs> launch(String tabId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, battery_tabs.class);
        if (tabId != null) {
            intent.putExtra("ccc71.at.batt_id", tabId);
        }
        final ActivityController<battery_tabs> controller = Robolectric.buildActivity(battery_tabs.class, intent).setup();
        assertTrue(stepUntil(() -> controller.get().pager.getAdapter() != null));
        return controller;
    }

    /**
     * Page titles in pager order. String.valueOf turns a null title into "null" instead of
     * failing.
     */
    private static String[] titles(battery_tabs activity) {
        TabPagerAdapter adapter = (TabPagerAdapter) activity.pager.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(adapter.getPageTitle(i));
        }
        return titles;
    }

    /**
     * Title of the selected page; it throws if the pager is empty.
     */
    private static String currentTitle(battery_tabs activity) {
        return titles(activity)[activity.pager.getCurrentItem()];
    }

    /** Long press or click on a view that opens its context menu; the menu built for it. */
    private static Menu contextMenu(battery_tabs activity, View view, boolean longPress) {
        // A long press must report that it was handled. The menu is then read from the window's
        // private mContextMenu field, which holds the context menu built last.
        if (longPress) {
            assertTrue(view.performLongClick());
        } else {
            view.performClick();
        }
        return ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
    }

    @Test
    public void launchShowsRuleTabAndOneTabPerWatch() throws Exception {
        // Both watches carry the battery-data capability and have no handler, so they receive
        // silently.
        WearableLink.connect("n1", "Watch 1", null, "battery-data");
        WearableLink.connect("n2", "Watch 2", null, "battery-data");
        ActivityController<battery_tabs> controller = launch("n2");
        battery_tabs activity = controller.get();

        // The rule tab comes first, then the watches in the order they connected.
        assertEquals("[Alert rules, Watch 1, Watch 2]", Arrays.toString(titles(activity)));
        assertEquals(View.VISIBLE, activity.tabStrip.getVisibility());
        assertEquals(3, activity.tabStrip.tabsLayout.getChildCount());
        // Each watch tab is a FragmentEntry whose arguments carry the node id and the display
        // name.
        FragmentEntry history = (FragmentEntry) activity.tabs.get(2);
        assertEquals("n2", history.args.getString("node_id"));
        assertEquals("Watch 2", history.args.getString("name"));
        assertEquals(WatchListFragment.class, ((FragmentEntry) activity.tabs.get(0)).fragmentClass);
        // the extra selected the second watch, which is remembered on pause
        assertEquals("Watch 2", currentTitle(activity));
        // Pausing stores the id of the selected tab, here the node id n2, under battLast.
        controller.pause();
        assertEquals("n2", AppState.stringPref("battLast", null));
        controller.resume();

        // a new intent selects its tab
        controller.newIntent(new Intent().putExtra("ccc71.at.batt_id", "watches"));
        assertEquals("Alert rules", currentTitle(activity));

        // help opens the page of the current tab
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        // The help item starts an activity whose data is the rule tab's help URL.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(((FragmentEntry) activity.tabs.get(0)).host.getHelpUrl(), help.getDataString());
        // Fully destroyed before the second launch, so only one battery_tabs is live.
        controller.pause().stop().destroy();

        // without the extra the remembered tab is selected
        AppState.putStringPref("battLast", "n1");
        battery_tabs second = launch(null).get();
        assertEquals("Watch 1", currentTitle(second));
    }

    @Test
    public void longPressHidesAndShowsTabsBehindPurchase() throws Exception {
        WearableLink.connect("n1", "Watch 1", null, "battery-data");
        WearableLink.connect("n2", "Watch 2", null, "battery-data");
        battery_tabs activity = launch("watches").get();

        // unpaid: hiding asks for the purchase and hides nothing
        Menu menu = contextMenu(activity, activity.tabStrip.tabsLayout.getChildAt(1), true);
        // The pressed watch tab offers hide. Show all is absent while nothing is hidden.
        assertNotNull(menu.findItem(R.id.menu_hide_tab));
        assertNull(menu.findItem(R.id.menu_show_all_tabs));
        // The item counts as handled even though, unpaid, it only opens the purchase list dialog.
        assertTrue(menu.performIdentifierAction(R.id.menu_hide_tab, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
        // Nothing was written to the hidden-tab preference, and all three pages remain.
        assertEquals("", AppState.stringPref("ui.hidden.tabs.battery", ""));
        assertEquals(3, activity.pager.getAdapter().getCount());

        // once paid, the pressed tab is hidden and kept hidden
        BillingConnection.setPurchased("enable_all_weekly", true);
        // The menu is rebuilt for each press, since the tab strip's children change.
        menu = contextMenu(activity, activity.tabStrip.tabsLayout.getChildAt(1), true);
        assertTrue(menu.performIdentifierAction(R.id.menu_hide_tab, 0));
        // Hidden tabs are stored by id. The first hide stores n1; after it, child 1 is Watch 2,
        // whose hide appends with '|' to give n1|n2.
        assertEquals("n1", AppState.stringPref("ui.hidden.tabs.battery", ""));
        assertEquals("[Alert rules, Watch 2]", Arrays.toString(titles(activity)));
        assertEquals(2, activity.tabStrip.tabsLayout.getChildCount());
        menu = contextMenu(activity, activity.tabStrip.tabsLayout.getChildAt(1), true);
        assertTrue(menu.performIdentifierAction(R.id.menu_hide_tab, 0));
        assertEquals("n1|n2", AppState.stringPref("ui.hidden.tabs.battery", ""));
        assertEquals("[Alert rules]", Arrays.toString(titles(activity)));

        // a new start keeps them hidden; show all brings them back
        activity = launch("watches").get();
        assertEquals("[Alert rules]", Arrays.toString(titles(activity)));
        // The rule tab's menu has no hide item.
        menu = contextMenu(activity, activity.tabStrip.tabsLayout.getChildAt(0), true);
        assertNull(menu.findItem(R.id.menu_hide_tab));
        assertTrue(menu.performIdentifierAction(R.id.menu_show_all_tabs, 0));
        // Show all leaves an empty string rather than removing the key, which the null default
        // checks.
        assertEquals("", AppState.stringPref("ui.hidden.tabs.battery", null));
        assertEquals("[Alert rules, Watch 1, Watch 2]", Arrays.toString(titles(activity)));
        assertEquals(3, activity.tabStrip.tabsLayout.getChildCount());
    }

    @Test
    public void noShownTabLeavesNoTabToRemember() throws Exception {
        // the rule tab was hidden while a watch's tab showed, and that watch is gone
        AppState.putStringPref("ui.hidden.tabs.battery", "watches");
        AppState.putStringPref("battLast", "n1");
        // The rule tab is hidden and n1 is unknown, so no tab is built.
        ActivityController<battery_tabs> controller = launch(null);
        assertEquals(0, controller.get().pager.getAdapter().getCount());
        controller.pause();
        // With no tab shown, pausing removes battLast rather than keeping the stale n1.
        assertNull(AppState.stringPref("battLast", null));
    }

    @Test
    public void ruleListInPriorityOrderWithTriggersAndLastSync() throws Exception {
        // Trigger times are in seconds: addRule multiplies by 1000 for the Date, and the watch
        // reply uses the same unit.
        long phoneTrigger = 1700000000L;
        // Priorities are given out of order, 1, 0, 2, so the list must sort by priority: 15
        // (priority 0), then 20 (1), then 25 (2). With flags 0, the 20 rule shows as off.
        addRule(20, 1, 0, 0);
        addRule(15, 0, 1, phoneTrigger);
        addRule(25, 2, 1, phoneTrigger);
        long lastSync = 1700003600000L;
        AppState.putLongPref("last_sync", lastSync);
        AppState.putBoolPref("sync_success", true);
        // the watch saw the first rule trigger two hours after the phone, the third at the same time
        answerTriggers("n1", (phoneTrigger + 7200) + "|0|" + (phoneTrigger + 30));
        WatchListFragment fragment = ruleTab(launch("watches").get());

        assertTrue(shows(fragment, "[batt % <= 15, batt % <= 20 (off), batt % <= 25]"));
        // the list is shown again once the watch answered
        ListView list = fragment.rootView.findViewById(R.id.lv_watches);
        // Waits for a redraw with three rows and the first row's watch line visible, which needs
        // the reply to have been applied.
        assertTrue(stepUntil(() -> list.getChildCount() == 3 && list.getChildAt(0).findViewById(R.id.tr_last_watch_trigger).getVisibility() == View.VISIBLE));
        View first = list.getChildAt(0);
        assertEquals(DateFormats.formatDateTime(null, new Date(phoneTrigger * 1000)), text(first, R.id.tv_last_trigger));
        assertEquals(DateFormats.formatDateTime(null, new Date((phoneTrigger + 7200) * 1000)), text(first, R.id.tv_last_watch_trigger));
        // A trigger of 0 seconds shows as empty text, not as a date.
        assertEquals("", text(list.getChildAt(1), R.id.tv_last_trigger));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tr_last_watch_trigger).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tr_last_watch_trigger).getVisibility());
        // last_sync is in milliseconds and is shown as a date only. With sync_success true, the
        // resync button stays hidden.
        assertEquals(DateFormats.formatDate(null, new Date(lastSync)), text(fragment.rootView, R.id.last_sync));
        assertEquals(View.GONE, fragment.rootView.findViewById(R.id.resync).getVisibility());
    }

    @Test
    public void rowMenuEnablesMovesClonesAndDeletes() throws Exception {
        addRule(15, 0, 1, 0);
        addRule(20, 1, 1, 0);
        addRule(25, 2, 1, 0);
        battery_tabs activity = launch("watches").get();
        WatchListFragment fragment = ruleTab(activity);
        assertTrue(shows(fragment, "[batt % <= 15, batt % <= 20, batt % <= 25]"));

        // the first rule can go down only, and be disabled
        Menu menu = rowMenu(activity, fragment, 0);
        // Items that cannot apply are left out of the menu rather than disabled, so findItem
        // returns null.
        assertNull(menu.findItem(R.id.menu_up));
        assertNull(menu.findItem(R.id.menu_enable));
        menu.performIdentifierAction(R.id.menu_disable, 0);
        assertTrue(shows(fragment, "[batt % <= 15 (off), batt % <= 20, batt % <= 25]"));
        // Disabling clears the lowest bit of the stored flags, which addRule's flags value 1 had
        // set.
        assertEquals(0, storedRules().get(0).flags & 1);
        menu = rowMenu(activity, fragment, 0);
        assertNull(menu.findItem(R.id.menu_disable));
        menu.performIdentifierAction(R.id.menu_enable, 0);
        assertTrue(shows(fragment, "[batt % <= 15, batt % <= 20, batt % <= 25]"));

        // the last one can go up only
        menu = rowMenu(activity, fragment, 2);
        assertNull(menu.findItem(R.id.menu_down));
        // Moving the last rule up swaps it with its neighbour, giving 15, 25, 20. Moving the first
        // rule down next swaps the first two.
        menu.performIdentifierAction(R.id.menu_up, 0);
        assertTrue(shows(fragment, "[batt % <= 15, batt % <= 25, batt % <= 20]"));
        rowMenu(activity, fragment, 0).performIdentifierAction(R.id.menu_down, 0);
        assertTrue(shows(fragment, "[batt % <= 25, batt % <= 15, batt % <= 20]"));
        List<Watch> stored = storedRules();
        assertEquals("batt % <= 25", stored.get(0).condition.getSummary(activity));
        // Stored priorities follow the list order after the moves: 0 for the first rule and 2 for
        // the third.
        assertEquals(0, stored.get(0).priority);
        assertEquals(2, stored.get(2).priority);

        // a clone is a new rule with the same condition
        rowMenu(activity, fragment, 2).performIdentifierAction(R.id.menu_clone, 0);
        assertTrue(shows(fragment, "[batt % <= 25, batt % <= 15, batt % <= 20, batt % <= 20]"));
        // The clone is stored as a row of its own, making four in all.
        assertEquals(4, storedRules().size());

        // delete asks first: no keeps the rule, yes deletes it
        assertTrue(rowMenu(activity, fragment, 0).performIdentifierAction(R.id.menu_delete, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog, and both the list and the table are unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shows(fragment, "[batt % <= 25, batt % <= 15, batt % <= 20, batt % <= 20]"));
        assertEquals(4, storedRules().size());
        assertTrue(rowMenu(activity, fragment, 0).performIdentifierAction(R.id.menu_delete, 0));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Yes removes the first row, batt % <= 25, from both the list and the table.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shows(fragment, "[batt % <= 15, batt % <= 20, batt % <= 20]"));
        assertEquals(3, storedRules().size());
    }

    @Test
    public void newAndRowTapOpenTheEditorAndItsResultRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        battery_tabs activity = launch("watches").get();
        WatchListFragment fragment = ruleTab(activity);
        assertTrue(shows(fragment, "[]"));

        // new: the notification permission is asked first, the first rule needs no purchase
        shadowOf(activity).clickMenuItem(R.id.menu_new);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Only the permission request was started; no second activity is queued.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Granting in the shadow and then delivering the result by hand does what the system
        // callback would do.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(device_watch.class.getName(), editor.intent.getComponent().getClassName());
        // A new rule opens the editor without a rule extra.
        assertFalse(editor.intent.hasExtra("ccc71.at.watch"));

        // the editor saved a rule: its result refreshes the list
        Watch saved = addRule(15, 0, 1, 0);
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        assertTrue(shows(fragment, "[batt % <= 15]"));

        // a second rule is behind the multi_watch purchase
        shadowOf(activity).clickMenuItem(R.id.menu_new);
        // With one rule stored, new starts no editor and shows the purchase list dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
        BillingConnection.setPurchased("multi_watch", true);
        // Once purchased, new opens the editor at once, as the permission is already granted.
        shadowOf(activity).clickMenuItem(R.id.menu_new);
        assertEquals(device_watch.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a row tap edits its rule
        ListView list = fragment.rootView.findViewById(R.id.lv_watches);
        // The row tap passes its rule, in toString form, under ccc71.at.watch.
        assertTrue(list.getChildAt(0).performClick());
        editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(device_watch.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(saved.toString(), editor.intent.getStringExtra("ccc71.at.watch"));

        // a cancelled editor changes nothing
        addRule(20, 1, 1, 0);
        // The rule added just above stays unseen: after the cancelled result the list still shows
        // one row.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shows(fragment, "[batt % <= 15]"));

        // below API 33 there is no permission to ask: new opens the editor at once
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field changed through reflection. finally restores it, so
        // later tests see the real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            shadowOf(activity).clickMenuItem(R.id.menu_new);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(device_watch.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void changesAreSentToEveryWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addRule(15, 0, 1, 0);
        addRule(20, 1, 1, 0);
        battery_tabs activity = launch("watches").get();
        WatchListFragment fragment = ruleTab(activity);
        assertTrue(shows(fragment, "[batt % <= 15, batt % <= 20]"));
        // never synced
        assertEquals(app.getString(R.string.text_n_a), text(fragment.rootView, R.id.last_sync));

        // no watch connected: nothing is sent, nothing stored
        rowMenu(activity, fragment, 1).performIdentifierAction(R.id.menu_disable, 0);
        assertTrue(shows(fragment, "[batt % <= 15, batt % <= 20 (off)]"));
        assertFalse(AppState.getPrefs().values.containsKey("sync_success"));
        assertFalse(AppState.getPrefs().values.containsKey("last_sync"));
        assertNull(ShadowToast.getLatestToast());

        // every connected watch gets the rules in priority order
        final List<String> sent1 = record("n1");
        final List<String> sent2 = record("n2");
        // Taken before the change, so last_sync can be checked as no earlier than this.
        long before = System.currentTimeMillis();
        rowMenu(activity, fragment, 1).performIdentifierAction(R.id.menu_enable, 0);
        // Both watches must have received the rules, and the result must be recorded, before
        // anything is checked.
        assertTrue(stepUntil(() -> !sent1.isEmpty() && !sent2.isEmpty() && AppState.getPrefs().values.containsKey("sync_success")));
        List<Watch> stored = storedRules();
        // The rules ride in the path: the prefix, then each stored rule's toString joined by '~'
        // in priority order. No data bytes are sent, which record prints as null.
        String expected = "/ccc-bw-watch/" + stored.get(0) + "~" + stored.get(1) + " null";
        assertEquals(expected, sent1.get(0));
        assertEquals(expected, sent2.get(0));
        assertTrue(AppState.getPrefs().getBoolean("sync_success", false));
        assertTrue(AppState.longPref("last_sync") >= before);
        // The shown date is polled because the label changes after the sync result is stored.
        assertTrue(stepUntil(() -> DateFormats.formatDate(null, new Date(AppState.longPref("last_sync"))).equals(text(fragment.rootView, R.id.last_sync))));
        assertEquals(View.GONE, fragment.rootView.findViewById(R.id.resync).getVisibility());

        // a failed send: message, resync button
        failing = true;
        // This disable triggers a send that throws in the watch handler. That sets sync_success
        // false, shows failed_sync and reveals resync.
        rowMenu(activity, fragment, 0).performIdentifierAction(R.id.menu_disable, 0);
        assertTrue(stepUntil(() -> !AppState.getPrefs().getBoolean("sync_success", true)));
        assertEquals(app.getString(R.string.failed_sync), ShadowToast.getTextOfLatestToast());
        View resync = fragment.rootView.findViewById(R.id.resync);
        assertTrue(stepUntil(() -> resync.getVisibility() == View.VISIBLE));

        // resync once the watches answer again
        failing = false;
        sent1.clear();
        // Resync sends again and hides its button once the send succeeds.
        resync.performClick();
        assertTrue(stepUntil(() -> !sent1.isEmpty() && resync.getVisibility() == View.GONE));
        assertTrue(AppState.getPrefs().getBoolean("sync_success", false));
        assertEquals("/ccc-bw-watch/" + storedRules().get(0) + "~" + storedRules().get(1) + " null", sent1.get(0));

        // a clone is a change too
        sent1.clear();
        rowMenu(activity, fragment, 1).performIdentifierAction(R.id.menu_clone, 0);
        // Three parts after splitting on '~' means three rules were sent: the two plus the clone.
        assertTrue(stepUntil(() -> sent1.size() == 1 && sent1.get(0).split("~").length == 3));
    }

    @Test
    public void failedSyncAfterTheScreenClosedIsRecorded() throws Exception {
        ActivityController<battery_tabs> controller = launch("watches");
        WatchListFragment fragment = ruleTab(controller.get());
        // The screen is destroyed before the listener is completed, so the result arrives with no
        // live screen.
        controller.pause().stop().destroy();
        // A failed task handed straight to the listener still records sync_success false.
        new WatchSyncListener(fragment).onComplete(Tasks.forException(new IllegalStateException("watch busy")));
        assertFalse(AppState.getPrefs().getBoolean("sync_success", true));
    }

    /**
     * volatile, because watch handlers may read it on a sending thread while the test thread sets
     * it.
     */
    private static volatile boolean failing;

    /** Connects a watch that records what it receives, and fails while failing is set. */
    private static List<String> record(String id) {
        // Synchronized, because sends may add from another thread while the test polls the list.
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        WearableLink.connect(id, "Watch " + id, (node, path, data) -> {
            // Only messages under the rule path are recorded; the trigger query and anything else
            // is ignored.
            if (path.startsWith("/ccc-bw-watch/")) {
                if (failing) {
                    // Throwing here makes the send fail.
                    throw new IllegalStateException("watch busy");
                }
                received.add(path + " " + (data == null ? null : new String(data)));
            }
        }, "battery-data");
        return received;
    }

    /**
     * Connects a watch that answers the trigger query with reply. Its answer reaches the list on
     * the main thread before the query's send completes, as with a watch that answers at once.
     */
    private static void answerTriggers(String id, final String reply) {
        WearableLink.connect(id, "Watch " + id, (node, path, data) -> {
            if (path.equals("/ccc-bw-triggers")) {
                // The reply goes back to the asking node on the same path.
                WearableLink.send(node.getId(), "/ccc-bw-triggers", reply.getBytes(StandardCharsets.UTF_8));
                // Polls every 10 ms for up to 3 seconds. If lastMessage never fills, the send
                // returns anyway and the test's own wait decides.
                long end = System.currentTimeMillis() + 3000;
                while (WatchListFragment.lastMessage == null && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
            }
        }, "battery-data");
    }

    /**
     * Builds a battery-percent-low rule from the percent text with empty alert settings and stores
     * it. The object returned is the one passed to addWatch, so its toString is what a row tap
     * sends. A triggerSeconds of 0 gives a Date at 0 ms.
     */
    private static Watch addRule(int percent, int priority, int flags, long triggerSeconds) {
        Watch watch = new Watch(null);
        at_condition_battery_percent_low condition = new at_condition_battery_percent_low();
        condition.fromData(String.valueOf(percent));
        watch.condition = condition;
        watch.alert = new AlertSettings(null);
        watch.priority = priority;
        watch.flags = flags;
        watch.lastTrigger = new Date(triggerSeconds * 1000);
        BatteryStore store = new BatteryStore(RuntimeEnvironment.getApplication(), 5);
        store.addWatch(watch);
        store.close2();
        return watch;
    }

    /**
     * Reads the rules back in the store's order, which these tests compare as priority order.
     */
    private static List<Watch> storedRules() {
        BatteryStore store = new BatteryStore(RuntimeEnvironment.getApplication(), 5);
        List<Watch> watches = store.getWatches();
        store.close2();
        return watches;
    }

    private static WatchListFragment ruleTab(battery_tabs activity) throws Exception {
        // The rule tab is index 0. The wait covers the host being attached and active before it is
        // cast.
        assertTrue(stepUntil(() -> ((FragmentEntry) activity.tabs.get(0)).host != null && ((FragmentEntry) activity.tabs.get(0)).host.active));
        return (WatchListFragment) ((FragmentEntry) activity.tabs.get(0)).host;
    }

    /** Waits until no task runs and the list shows the rows expected. */
    private static boolean shows(WatchListFragment fragment, String expected) throws Exception {
        // Returns stepUntil's boolean instead of asserting, so callers wrap it in assertTrue. rows
        // returns null while the list is partly laid out, and null never equals expected.
        return stepUntil(() -> HueTask.serialExecutor.active == 0 && expected.equals(rows(fragment)));
    }

    /** The rows shown: the condition summary, "(off)" when greyed. */
    private static String rows(WatchListFragment fragment) {
        ListView list = fragment.rootView.findViewById(R.id.lv_watches);
        // The child count must match the adapter count; otherwise the rows are still being laid
        // out, and a partial list would be compared.
        if (list.getAdapter() == null || list.getChildCount() != list.getAdapter().getCount()) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView condition = list.getChildAt(i).findViewById(R.id.tv_condition);
            // A disabled condition text marks a rule that is off.
            rows.add(condition.getText() + (condition.isEnabled() ? "" : " (off)"));
        }
        return rows.toString();
    }

    private static Menu rowMenu(battery_tabs activity, WatchListFragment fragment, int row) {
        ListView list = fragment.rootView.findViewById(R.id.lv_watches);
        // Clicks the row's menu button, which opens that row's context menu without a long press.
        return contextMenu(activity, list.getChildAt(row).findViewById(R.id.menu), false);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
