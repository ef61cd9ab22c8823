/*
 * Exercises in-app purchase gating, the purchase screen, banner and interstitial ads and the
 * runtime-permission screen under Robolectric. A product counts as owned only where a test calls
 * BillingConnection.setPurchased, and no ad or sale is ever delivered. Each test drives a screen
 * or callback, idles the main looper so queued replies arrive, then checks dialogs, started
 * intents, logs and preferences. Purchase flags, the billing client, the interstitial,
 * AdsEnabler's activity reference and AppKeyState's cached key check are all static, so tearDown
 * resets each of them after every test.
 */
package ccc71.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.support.AdsContext;
import app.support.AdsHost;
import app.support.AdsRemovalCallback;
import app.support.AppKeyState;
import app.support.BillingConnection;
import app.support.BillingHolder;
import app.support.InAppProducts;
import app.support.InAppPurchaseDialog;
import app.support.ListDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Date;

import lib3c.ads.AdsEnabler;
import lib3c.ui.activities.lib3c_activity_inapps;
import lib3c.ui.activities.lib3c_activity_permission;

/**
 * In-app purchases (feature checks, purchase screen), ads and the permission screen, against the
 * billing and ads stand-ins: nothing is owned unless a test sets it, no ad ever loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Subscription product IDs. The feature dialog lists them first, in this order, and owning
     * either one unlocks every product.
     */
    private static final String[] SUBSCRIPTIONS = {"enable_all_weekly", "enable_all_monthly"};

    /**
     * Runs after every test because the purchase flags and ad state below are static and would
     * otherwise carry into the next test.
     */
    @After
    public void tearDown() throws Exception {
        // Clears every product ID the key state reports; the subscriptions are cleared separately
        // in the next loop.
        for (String id : AppKeyState.getInstance().getAllIDs()) {
            BillingConnection.setPurchased(id, false);
        }
        for (String id : SUBSCRIPTIONS) {
            BillingConnection.setPurchased(id, false);
        }
        // Drops any billing client this test left behind so the next test does not reuse it.
        BillingHolder.client = null;
        // Destroys any interstitial and clears the remembered activity so no ad state or activity
        // outlives the test.
        AdsEnabler.destroyInterstitial();
        AdsEnabler.activityRef = null;
        // the key check is made again by the next test
        Field keyChecked = AppKeyState.class.getDeclaredField("keyChecked");
        // The field is private and static, hence reflection and a null target; setting it to null
        // clears the cached result.
        keyChecked.setAccessible(true);
        keyChecked.set(null, null);
    }

    @Test
    public void featureCheckUnlocksOnlyPurchasedProducts() {
        // A real activity lets the feature check show its choice dialog in place.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        InAppProducts products = AppKeyState.getInstance();
        // The product used for both the dialog check and the intent check.
        String multi = products.getMultiWatches();

        // from an activity: the subscriptions and the item itself are offered
        assertFalse(InAppPurchaseDialog.isFeatureUnlocked(activity, multi));
        // A failed check from an activity shows a ListDialog. Its inapp_choices rows carry their
        // product IDs as tags: the two subscriptions, then the requested item, three rows in all.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ListDialog);
        assertTrue(dialog.isShowing());
        LinearLayout choices = dialog.findViewById(R.id.inapp_choices);
        assertEquals(3, choices.getChildCount());
        assertEquals(SUBSCRIPTIONS[0], choices.getChildAt(0).getTag());
        assertEquals(SUBSCRIPTIONS[1], choices.getChildAt(1).getTag());
        assertEquals(multi, choices.getChildAt(2).getTag());

        // from elsewhere: the purchase screen is started in a new task
        assertFalse(InAppPurchaseDialog.isFeatureUnlocked(app, multi));
        // An application context cannot host a dialog, so the check starts lib3c_activity_inapps
        // with the product in the in-app extra instead. Android requires FLAG_ACTIVITY_NEW_TASK
        // when an activity is started from outside an activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(lib3c_activity_inapps.class.getName(), started.getComponent().getClassName());
        assertEquals(multi, started.getStringExtra("in-app"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // each product stays locked until its own purchase is set
        String[] ids = {products.getAdsRemovalID(), products.getAdvancedThemeID(), multi, SUBSCRIPTIONS[0], SUBSCRIPTIONS[1]};
        // Each ID is set, checked and cleared again, so every pass starts with nothing owned and
        // proves the unlock comes from that ID alone.
        for (String id : ids) {
            assertFalse(id, InAppPurchaseDialog.isFeatureUnlocked(activity, id));
            BillingConnection.setPurchased(id, true);
            assertTrue(id, InAppPurchaseDialog.isFeatureUnlocked(activity, id));
            BillingConnection.setPurchased(id, false);
        }

        // an item's purchase unlocks only that item, a subscription unlocks every one
        BillingConnection.setPurchased(multi, true);
        // Owning the multi-watch item leaves the ads removal locked.
        assertFalse(InAppPurchaseDialog.isFeatureUnlocked(activity, products.getAdsRemovalID()));
        BillingConnection.setPurchased(SUBSCRIPTIONS[1], true);
        // With the second subscription owned, all five IDs pass, including the first subscription
        // and the still-unowned ads removal.
        for (String id : ids) {
            assertTrue(id, InAppPurchaseDialog.isFeatureUnlocked(activity, id));
        }
    }

    @Test
    public void purchaseScreenStartsTheFlowAndClosesUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        Intent intent = new Intent(app, lib3c_activity_inapps.class).putExtra("in-app", "multi_watch");
        // Only create() is run, so the checks below see the state right after onCreate.
        ActivityController<lib3c_activity_inapps> controller = Robolectric.buildActivity(lib3c_activity_inapps.class, intent).create();
        lib3c_activity_inapps activity = controller.get();
        // no pro product: the purchase flow of the item is started at once
        assertTrue(ShadowLog.getLogsForTag("3c.billing").get(0).msg.contains("multi_watch"));
        // The screen waits for the store's answer instead of closing right away.
        assertFalse(activity.isFinishing());
        // the stand-in store answers that nothing was bought, and the screen closes
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper delivered the queued billing answer; the screen finished without
        // recording a purchase.
        assertTrue(activity.isFinishing());
        assertFalse(AppKeyState.hasPurchase(activity, "multi_watch", true));
    }

    /** An ads host whose reset builds its banner, as a screen showing ads does. */
    public static class AdsActivity extends Activity implements AdsHost {
        @Override
        public void reset() {
            // Passes two drawable resources, the host itself and SMART_BANNER to showBanner; the
            // test below shows the banner is attached under the host's layoutMain view.
            AdsEnabler.showBanner(R.drawable.lib3c_browse_file, R.drawable.lib3c_browse_folder, this, AdSize.SMART_BANNER);
        }
    }

    @Test
    public void bannerShownWithOverlayRemovedAndNotAddedOncePurchased() {
        // setup() runs the lifecycle through resume before the content view is replaced.
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        LinearLayout main = new LinearLayout(activity);
        // The banner is inserted under the view with id layoutMain, so the test supplies one as
        // the content.
        main.setId(R.id.layoutMain);
        activity.setContentView(main);

        // ads enabled: the host rebuilds its banner
        new AdsRemovalCallback(new AdsContext(activity, activity), 1).handleResult(null, true);
        // Idling runs any work the callback posted before the banner is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Expected tree: layoutMain holds frameLayout, which holds both the AdView and the
        // imgAdView image. The AdView has no children because no ad loads, and the image stays
        // visible in its place.
        View frame = activity.findViewById(R.id.frameLayout);
        assertSame(main, frame.getParent());
        AdView ad = activity.findViewById(R.id.adView);
        assertSame(frame, ad.getParent());
        assertEquals(0, ad.getChildCount());
        ImageView image = activity.findViewById(R.id.imgAdView);
        assertSame(frame, image.getParent());
        assertEquals(View.VISIBLE, image.getVisibility());

        // a tap on the image offers the ad removal
        image.performClick();
        // The dialog lists the two subscriptions first, so the ads removal is the third row, at
        // index 2.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
        assertEquals(AppKeyState.getInstance().getAdsRemovalID(),
                ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.inapp_choices)).getChildAt(2).getTag());

        // Removing the banner detaches the frame together with both children and destroys the
        // AdView.
        AdsEnabler.removeAdView(activity);
        assertNull(activity.findViewById(R.id.frameLayout));
        assertNull(activity.findViewById(R.id.adView));
        assertTrue(ad.isDestroyed());

        // with the ad removal owned, no banner is added again
        BillingConnection.setPurchased(AppKeyState.getInstance().getAdsRemovalID(), true);
        // Same callback as before, but with the ads removal now owned, layoutMain stays empty.
        new AdsRemovalCallback(new AdsContext(activity, activity), 1).handleResult(null, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.frameLayout));
        assertEquals(0, main.getChildCount());
    }

    @Test
    public void interstitialAskedAtMostHourly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
        // the first call only records the time
        AdsEnabler.showInterstitial(activity);
        // The first call stores the current time under lastInterstitialAds and requests nothing,
        // so no 3c.ads log appears.
        shadowOf(Looper.getMainLooper()).idle();
        long stored = PreferenceManager.getDefaultSharedPreferences(activity).getLong("lastInterstitialAds", 0);
        assertTrue(stored != 0);
        assertTrue(ShadowLog.getLogsForTag("3c.ads").isEmpty());

        // an hour later an ad is asked for; none loads, so nothing is opened
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("lastInterstitialAds", new Date().getTime() - 61 * 60 * 1000L).commit();
        // The stored time was rewound 61 × 60 × 1000 = 3,660,000 ms, just past one hour, so this
        // call requests an ad.
        AdsEnabler.showInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Any 3c.ads message starting with Failed to load interstitial counts, since other
        // messages may be logged around it.
        boolean failed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("3c.ads"))
            failed |= item.msg.startsWith("Failed to load interstitial");
        assertTrue(failed);
        // The failed load leaves no interstitial held and starts no activity.
        assertNull(AdsEnabler.interstitialAd);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionScreenRequestsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent names the permission to ask for and a string resource as the message; the
        // same intent is reused for the second screen.
        Intent intent = new Intent(app, lib3c_activity_permission.class)
                .putExtra("permission", Manifest.permission.CAMERA)
                .putExtra("message", R.string.app_name);
        lib3c_activity_permission activity = Robolectric.buildActivity(lib3c_activity_permission.class, intent).setup().get();
        // The screen asks for CAMERA under request code 100. Answering that code with
        // PERMISSION_DENIED makes it finish.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        // already granted: nothing is asked and the screen closes at once
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the screen finishes during setup without requesting anything.
        lib3c_activity_permission granted = Robolectric.buildActivity(lib3c_activity_permission.class, intent).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(granted.isFinishing());
    }
}
