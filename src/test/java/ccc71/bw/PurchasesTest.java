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
import android.widget.ListView;

import app.support.ActivityHelper;
import app.support.AdsContext;
import app.support.AdsHost;
import app.support.AdsRemovalCallback;
import app.support.AndroidVersion;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Date;

import lib3c.ads.AdsEnabler;
import lib3c.ui.activities.lib3c_activity_inapps;
import lib3c.ui.activities.lib3c_activity_permission;

/**
 * In-app purchases (feature gate, purchase screen), ads and the permission screen, against the
 * billing and ads stand-ins: nothing is owned unless a test sets it, no ad ever loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    @After
    public void tearDown() throws Exception {
        InAppProducts products = AppKeyState.getInstance();
        for (String id : products.getAllIDs()) {
            BillingConnection.setPurchased(id, false);
        }
        BillingConnection.setPurchased("enable_all_weekly", false);
        BillingHolder.client = null;
        AdsEnabler.destroyInterstitial();
        // the key check is made again by the next test
        Field keyChecked = AppKeyState.class.getDeclaredField("keyChecked");
        keyChecked.setAccessible(true);
        keyChecked.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void featureGateOffersPurchaseUntilOwned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppProducts products = AppKeyState.getInstance();
        String[] ids = {products.getAdsRemovalID(), products.getAdvancedThemeID(), products.getMultiWatches(), "enable_all_weekly", "enable_all_monthly"};
        for (String id : ids) {
            assertFalse(id, InAppPurchaseDialog.isFeatureUnlocked(activity, id));
        }

        // an activity gets the subscription offer: both subscriptions, then the item itself
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ListDialog);
        assertTrue(dialog.isShowing());
        LinearLayout choices = dialog.findViewById(R.id.inapp_choices);
        assertEquals(3, choices.getChildCount());
        assertEquals("enable_all_monthly", choices.getChildAt(2).getTag());
        choices.getChildAt(0).performClick();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(lib3c_activity_inapps.class.getName(), purchase.getComponent().getClassName());
        assertEquals("enable_all_weekly", purchase.getStringExtra("in-app"));

        // any other context starts the purchase screen
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(InAppPurchaseDialog.isFeatureUnlocked(app, products.getMultiWatches()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(lib3c_activity_inapps.class.getName(), started.getComponent().getClassName());
        assertEquals(products.getMultiWatches(), started.getStringExtra("in-app"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // only a purchase unlocks: the item itself, or a subscription for every item
        BillingConnection.setPurchased(products.getMultiWatches(), true);
        assertTrue(InAppPurchaseDialog.isFeatureUnlocked(activity, products.getMultiWatches()));
        assertFalse(InAppPurchaseDialog.isFeatureUnlocked(activity, products.getAdsRemovalID()));
        BillingConnection.setPurchased("enable_all_weekly", true);
        for (String id : ids) {
            assertTrue(id, InAppPurchaseDialog.isFeatureUnlocked(activity, id));
        }
    }

    @Test
    public void purchaseScreenEndsUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, lib3c_activity_inapps.class).putExtra("in-app", "multi_watch");
        lib3c_activity_inapps activity = Robolectric.buildActivity(lib3c_activity_inapps.class, intent).setup().get();
        // the stand-in store ends the purchase flow without a purchase
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(AppKeyState.hasPurchase(activity, "multi_watch", true));
        assertFalse(AppKeyState.isVerified(activity));
    }

    @Test
    public void bannerWithOverlayAndRemoval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout main = new LinearLayout(activity);
        main.setId(R.id.layoutMain);
        activity.setContentView(main);

        assertTrue(AndroidVersion.isEnabled(activity));
        AdsEnabler.showBanner(R.drawable.lib3c_browse_file, R.drawable.lib3c_browse_folder, activity, AdSize.SMART_BANNER);
        idle();
        View frame = activity.findViewById(R.id.frameLayout);
        assertSame(main, frame.getParent());
        AdView ad = activity.findViewById(R.id.adView);
        assertSame(frame, ad.getParent());
        assertEquals(0, ad.getChildCount());
        ImageView image = activity.findViewById(R.id.imgAdView);
        assertEquals(View.VISIBLE, image.getVisibility());

        // a tap on the image offers the ad removal
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);

        AdsEnabler.removeAdView(activity);
        assertNull(activity.findViewById(R.id.frameLayout));
        assertNull(activity.findViewById(R.id.adView));
        assertTrue(ad.isDestroyed());

        // once the ad removal is owned, no banner is shown
        BillingConnection.setPurchased(AppKeyState.getInstance().getAdsRemovalID(), true);
        assertFalse(AndroidVersion.isEnabled(activity));
    }

    public static class AdsActivity extends Activity implements AdsHost {
        public int resets = 0;

        @Override
        public void reset() {
            resets++;
        }
    }

    @Test
    public void adsRecheckAfterPurchaseFlow() {
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // ads still shown: the host rebuilds its ads
        new AdsRemovalCallback(new AdsContext(activity, activity), 1).handleResult(null, true);
        assertEquals(1, activity.resets);

        // the offer of the ad removal lists the products not owned
        ActivityHelper.promptPurchase(activity, activity, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InAppPurchaseDialog);
        ListView list = dialog.findViewById(R.id.inapp_list);
        assertEquals(AppKeyState.getInstance().getAllIDs().length, list.getAdapter().getCount());

        // once the removal is owned, nothing more is asked
        BillingConnection.setPurchased(AppKeyState.getInstance().getAdsRemovalID(), true);
        new AdsRemovalCallback(new AdsContext(activity, activity), 1).handleResult(null, true);
        assertEquals(1, activity.resets);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialAtMostHourly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
        // the first call only records the time
        AdsEnabler.showInterstitial(activity);
        idle();
        long stored = PreferenceManager.getDefaultSharedPreferences(activity).getLong("lastInterstitialAds", 0);
        assertTrue(stored != 0);
        assertTrue(ShadowLog.getLogsForTag("3c.ads").isEmpty());

        // an hour later an ad is asked for; none loads and nothing is shown
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("lastInterstitialAds", new Date().getTime() - 2 * 60 * 60 * 1000L).commit();
        AdsEnabler.showInterstitial(activity);
        idle();
        assertFalse(ShadowLog.getLogsForTag("3c.ads").isEmpty());
        assertNull(AdsEnabler.interstitialAd);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionScreenRequestsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, lib3c_activity_permission.class)
                .putExtra("permission", Manifest.permission.CAMERA);
        lib3c_activity_permission activity = Robolectric.buildActivity(lib3c_activity_permission.class, intent).setup().get();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        // already granted: nothing asked, closed at once
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        lib3c_activity_permission granted = Robolectric.buildActivity(lib3c_activity_permission.class, intent).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(granted.isFinishing());
    }
}
