package ccc71.bw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.support.ActivityEntry;
import app.support.ActivityHelper;
import app.support.AlertSettings;
import app.support.AppState;
import app.support.BatteryStore;
import app.support.PrefsEditor;
import app.support.ShortcutProvider;
import app.support.Watch;

import ccc71.bw.activities.battery_tabs;
import ccc71.bw.data.conditions.at_condition_battery_percent_low;
import ccc71.bw.services.bmw_listener;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib3c.ui.lib3c_app_settings;
import lib3c.ui.lib3c_shortcuts;
import lib3c.ui.settings.lib3c_shortcut_service;

/**
 * The watch link: the stand-in (connected nodes, messages both ways), connected watches, alert
 * triggers, watch logs and battery state (bmw_listener), shortcuts and the shortcut notification.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    @After
    public void tearDown() {
        WearableLink.reset();
        lib3c_shortcut_service.shortcutState = -1;
        lib3c_shortcut_service.notificationId = -1;
    }

    /**
     * Runs on another thread, as Play services calls a WearableListenerService (Tasks.await refuses
     * the main thread).
     */
    private static <T> T inBackground(Callable<T> callable) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(callable).get();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Lets background tasks and the main thread run until the notification is posted.
     */
    private static Notification waitForNotification(NotificationManager nm, int id) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(id) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getNotification(id);
    }

    private static void setShortcutPrefs(Context context, int shortcut, boolean battery) {
        PrefsEditor editor = AppState.editor();
        editor.putInt(context.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), shortcut);
        editor.putBoolean(context.getString(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT), battery);
        AppState.applyEditor(editor);
    }

    @Test
    public void sendReachesTheNodeAndUnknownNodeFails() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        WearableLink.connect("n1", "Watch 1", new WearableLink.NodeHandler() {
            @Override
            public void onMessage(Node node, String path, byte[] data) {
                received.add(node.getId() + " " + path + " " + new String(data));
            }
        }, "battery-data");

        Task<Integer> sent = Wearable.getMessageClient(context).sendMessage("n1", "/ccc-bw-history", "0".getBytes());
        assertTrue(sent.isSuccessful());
        assertEquals("n1 /ccc-bw-history 0", received.get(0));

        Task<Integer> failed = Wearable.getMessageClient(context).sendMessage("n2", "/ccc-bw-history", null);
        assertFalse(failed.isSuccessful());
        assertTrue(failed.getException() instanceof ApiException);
    }

    @Test
    public void nodesAndCapabilities() {
        Context context = RuntimeEnvironment.getApplication();
        WearableLink.connect("n1", "Watch 1", null, "battery-data");
        WearableLink.connect("n2", "Watch 2", null);

        List<Node> nodes = Wearable.getNodeClient(context).getConnectedNodes().getResult();
        assertEquals(2, nodes.size());
        CapabilityInfo info = Wearable.getCapabilityClient(context).getCapability("battery-data", CapabilityClient.FILTER_REACHABLE).getResult();
        assertEquals(1, info.getNodes().size());
        assertEquals("Watch 1", info.getNodes().iterator().next().getDisplayName());
    }

    @Test
    public void nodeMessageReachesMatchingListenersOnce() {
        Context context = RuntimeEnvironment.getApplication();
        final List<MessageEvent> events = new ArrayList<>();
        MessageClient.OnMessageReceivedListener listener = new MessageClient.OnMessageReceivedListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                events.add(messageEvent);
            }
        };
        MessageClient client = Wearable.getMessageClient(context);
        client.addListener(listener, Uri.parse("wear:/ccc-bw-ma"), MessageClient.FILTER_LITERAL);
        client.addListener(listener, Uri.parse("wear:/ccc-bw-"), MessageClient.FILTER_PREFIX);
        WearableLink.connect("n1", "Watch 1", null);

        WearableLink.send("n1", "/ccc-bw-ma", "120".getBytes());
        WearableLink.send("n1", "/other", "x".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("/ccc-bw-ma", events.get(0).getPath());
        assertEquals("n1", events.get(0).getSourceNodeId());
        assertArrayEquals("120".getBytes(), events.get(0).getData());

        client.removeListener(listener);
        WearableLink.send("n1", "/ccc-bw-ma", "130".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }

    @Test
    public void connectedWatchesPreferBatteryDataNodes() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        WearableLink.connect("n1", "Watch 1", null);
        Callable<Set> lookup = new Callable<Set>() {
            @Override
            public Set call() {
                return bw_application.getConnectedWatches(context);
            }
        };
        // no node advertises battery-data: every connected node
        assertEquals(1, inBackground(lookup).size());
        WearableLink.connect("n2", "Watch 2", null, "battery-data");
        Set watches = inBackground(lookup);
        assertEquals(1, watches.size());
        assertEquals("n2", ((Node) watches.iterator().next()).getId());
        // Tasks.await fails on the main thread: empty set
        assertTrue(bw_application.getConnectedWatches(context).isEmpty());
    }

    @Test
    public void alertTriggerPostsNotification10() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WearableLink.connect("n1", "My Watch", null, "battery-data");
        Watch watch = new Watch(null);
        at_condition_battery_percent_low condition = new at_condition_battery_percent_low();
        condition.fromData("15");
        watch.condition = condition;
        watch.alert = new AlertSettings(null);
        watch.alert.insistent = true;
        BatteryStore store = new BatteryStore(context, 5);
        store.addWatch(watch);
        store.close2();

        final bmw_listener service = Robolectric.buildService(bmw_listener.class).create().get();
        final MessageEvent event = WearableLink.send("n1", "/ccc-bw-watch/" + watch.id + "/1", new byte[0]);
        long before = System.currentTimeMillis() / 1000;
        inBackground(new Callable<Void>() {
            @Override
            public Void call() {
                service.onMessageReceived(event);
                return null;
            }
        });

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
        assertNotNull(notification);
        assertEquals("My Watch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("batt % <= 15", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_INSISTENT) != 0);
        store = new BatteryStore(context, 5);
        Watch stored = store.getWatches().get(0);
        store.close2();
        assertTrue(stored.lastTrigger.getTime() / 1000 >= before);
    }

    @Test
    public void watchLogsAreWrittenOnEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        bmw_listener service = Robolectric.buildService(bmw_listener.class).create().get();
        lib3c_app_settings.logs_in_progress = true;
        for (String line : new String[] { "start", "line 1", "line 2" })
            service.onMessageReceived(WearableLink.send("n1", "/ccc-bw-logs", line.getBytes()));
        // a new service instance before the end keeps the lines
        service = Robolectric.buildService(bmw_listener.class).create().get();
        service.onMessageReceived(WearableLink.send("n1", "/ccc-bw-logs", "end".getBytes()));

        File file = new File(AppState.getDataDirectory(context) + "/support/logcat_n1.txt");
        assertEquals("line 1\nline 2\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(lib3c_app_settings.logs_in_progress);
    }

    @Test
    public void watchStateShowsTheBatteryNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        setShortcutPrefs(context, 0, true);
        lib3c_shortcut_service.shortcutState = 0;
        lib3c_shortcut_service.notificationId = 10101;
        WearableLink.connect("n1", "My Watch", null, "battery-data");
        bmw_listener service = Robolectric.buildService(bmw_listener.class).create().get();

        service.onMessageReceived(WearableLink.send("n1", "/ccc-bw-state", "55|4100|-250|31.5|1|0|0|0|0|0|120|300".getBytes()));

        assertEquals(55, (int) bmw_listener.nodePercents.get("n1"));
        assertEquals(300, bmw_listener.getNodeLevel("n1"));
        assertEquals(120f, bmw_listener.nodeTemperatures.get("n1"), 0f);
        Notification notification = waitForNotification((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), 10101);
        assertNotNull(notification);
        assertEquals("My Watch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("55%, -250mA, 4100mV, 31.5°C", notification.extras.getString(Notification.EXTRA_TEXT));
        // plugged: the charging icon of the level
        assertEquals(R.drawable.lcd_levelc55, notification.getSmallIcon().getResId());
    }

    @Test
    public void shortcutCatalogue() {
        Context context = RuntimeEnvironment.getApplication();
        ShortcutProvider provider = new lib3c_shortcuts();
        assertEquals(5, provider.getAllShortcuts().length);
        ActivityEntry main = ActivityHelper.getEntry(provider.getShortcutForMain());
        assertEquals(context.getString(R.string.app_name), main.label);
        Intent intent = ActivityHelper.shortcutToIntent(main.id);
        assertEquals(battery_tabs.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void shortcutServiceShowsThenRemovesItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        setShortcutPrefs(context, 0, false);
        ServiceController<lib3c_shortcut_service> controller = Robolectric.buildService(lib3c_shortcut_service.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && lib3c_shortcut_service.notificationId != 10101; i++)
            Thread.sleep(50);
        assertEquals(10101, lib3c_shortcut_service.notificationId);
        assertEquals(0, lib3c_shortcut_service.shortcutState);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));

        setShortcutPrefs(context, -1, false);
        controller.startCommand(0, 2);
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++)
            Thread.sleep(50);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(-1, lib3c_shortcut_service.shortcutState);
    }
}
