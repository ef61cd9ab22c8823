/*
 * Places and removes AdMob ads for an activity. showBanner builds a banner inside the activity's
 * main LinearLayout the first time it is called and only resumes it on later calls, and
 * removeAdView tears it down again. showInterstitial shows the interstitial held in interstitialAd
 * at most once an hour, or asks for one to load when none is held, with the last show time kept in
 * default shared preferences. The static fields are shared by every caller: nonPersonalized is
 * applied to each ad request built here, and interstitialAd is only read and cleared in this
 * class.
 */
package lib3c.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.support.ActionClickListener;
import app.support.BannerAdListener;
import app.support.InterstitialLoadCallback;

import ccc71.bw.R;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Method;
import java.util.Date;
import java.lang.ref.WeakReference;

import lib3c.ui.lib3c_app_settings;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AdsEnabler {
    public static InterstitialAd interstitialAd = null;
    // Holds the last activity passed to showBanner or showInterstitial without keeping it from
    // being garbage collected.
    public static WeakReference activityRef = null;

    public static boolean nonPersonalized = false;
    public static int adCounter;

    // Detaches the full screen callback and drops the reference, so the next eligible
    // showInterstitial call requests a fresh load instead of reusing a shown ad.
    public static void destroyInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    /**
     * Default ad view creation
     * @param imgidLarge
     * 		Image shown next to the ad on screens smaller than extra large
     * @param imgidSmall
     * 		Image shown next to the ad on extra large screens
     * @param activity
     * 		The activity
     * @param defaultSize
     * 		The size to use for the banner; AdSize.SMART_BANNER selects an adaptive size when it fits
     */
    public static void showBanner(int imgidLarge, int imgidSmall, Activity activity, AdSize defaultSize) {
        activityRef = new WeakReference(activity);

        // The banner can only be attached to a LinearLayout with id layoutMain; without one the
        // call does nothing.
        LinearLayout mainLayout = activity.findViewById(R.id.layoutMain);
        if (mainLayout == null)
            return;
        // An existing ad view is only resumed, so calling this again, for instance on every
        // resume, never stacks a second banner.
        BaseAdView adView = (AdView) activity.findViewById(R.id.adView);
        if (adView == null) {
            int screenLayout = activity.getResources().getConfiguration().screenLayout;
            // An extra large screen layout selects imgidSmall for the image behind the ad, and any
            // smaller screen selects imgidLarge.
            boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
            AdView mAdView = new AdView(activity);
            AdSize currentSize = null;
            mAdView.setId(R.id.adView);
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mAdView.setAdUnitId(activity.getString(R.string.text_aid));

            // Before layout the measured width is 0, and MATCH_PARENT and WRAP_CONTENT are
            // negative in layout params, so both fall through to the full screen width in pixels.
            int maxWidth = mainLayout.getWidth();
            if (maxWidth <= 0 && mainLayout.getLayoutParams() != null) {
                maxWidth = mainLayout.getLayoutParams().width;
                if (maxWidth <= 0) {
                    maxWidth = activity.getResources().getDisplayMetrics().widthPixels;
                }
            } else if (maxWidth <= 0) {
                maxWidth = activity.getResources().getDisplayMetrics().widthPixels;
            }
            if (maxWidth > 0 && defaultSize.equals(AdSize.SMART_BANNER)) {
                // The adaptive size API takes a width in dp: 1080 px at density 2.625 gives 411
                // dp.
                int adWidth = (int)((float)maxWidth / activity.getResources().getDisplayMetrics().density);

                AdSize adaptiveSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
                // The adaptive size is kept only if it fits the pixel width; otherwise the default
                // size is used and currentSize stays null.
                if (adaptiveSize.getWidth() <= maxWidth) {
                    mAdView.setAdSize(adaptiveSize);
                    currentSize = adaptiveSize;
                } else {
                    mAdView.setAdSize(defaultSize);
                }
            } else {
                mAdView.setAdSize(defaultSize);
            }

            // The frame is reused when it already exists, and the image is created only together
            // with a new frame.
            RelativeLayout adLayout = activity.findViewById(R.id.frameLayout);
            if (adLayout == null) {
                adLayout = new RelativeLayout(activity);
                adLayout.setId(R.id.frameLayout);

                ImageView btnClose = new ImageView(activity);
                btnClose.setImageResource(isTablet ? imgidSmall : imgidLarge);
                btnClose.setOnClickListener(new ActionClickListener(activity, 3));
                btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
                btnClose.setId(R.id.imgAdView);

                try {
                    // Adding to a RelativeLayout gives the child RelativeLayout.LayoutParams,
                    // which the cast below relies on; aligning all four edges to adView makes the
                    // image cover the ad's box, drawn beneath the ad because it is added first.
                    adLayout.addView(btnClose);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.adView);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.adView);
                    lp.addRule(RelativeLayout.ALIGN_TOP,R.id.adView);
                    lp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.adView);
                } catch(Exception e) {
                    Log.w("3c.ads", "Failed creating Google AdView", e);
                }

                mainLayout.addView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mainLayout.setPadding(0, 0, 0, 0);
            }
            // The ad slot is given the exact pixel size of whichever AdSize was chosen, centred
            // and pinned to the bottom of the frame.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (currentSize != null) {
                lp.height = currentSize.getHeightInPixels(activity);
                lp.width = currentSize.getWidthInPixels(activity);
            } else {
                lp.height = defaultSize.getHeightInPixels(activity);
                lp.width = defaultSize.getWidthInPixels(activity);
            }
            lp.setMargins(0, 0, 0, 0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.frameLayout);
            adLayout.addView(mAdView, lp);

            adLayout.setPadding(0, 0, 0, 0);
            mAdView.setPadding(0, 0, 0, 0);
            mAdView.setAdListener(new BannerAdListener(imgidLarge, imgidSmall, activity, defaultSize));

            // Start loading the ad
            AdRequest.Builder builder = new AdRequest.Builder();
            // The extras bundle is attached to the request only when nonPersonalized is set.
            if (nonPersonalized) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            mAdView.loadAd(builder.build());
        }
        else
            adView.resume();
    }

    // Each level of the preference lookup is checked for null, and any null makes the call a
    // no-op; apply writes asynchronously.
    public static void saveLastInterstitialTime(Context context, long time) {
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (sp != null) {
                SharedPreferences.Editor edit = sp.edit();
                if (edit != null) {
                    edit.putLong("lastInterstitialAds", time);
                    edit.apply();
                }
            }
        }
    }

    // Gating example: with the last show stored at 10:00:00, a call at 11:00:00 does nothing and
    // one at 11:00:01 proceeds, because the test is strictly greater than 3,600,000 ms.
    public static void showInterstitial(Activity activity) {
        activityRef = new WeakReference(activity);

        // Don't show too often
        long lastInterstitialAds = 0;
        if (activity != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sp != null) {
                lastInterstitialAds = sp.getLong("lastInterstitialAds", 0);
                // Seeding with the current time on first use means no interstitial is shown until
                // an hour after the first call.
                if (lastInterstitialAds == 0) {
                    // Seed value on first launch
                    lastInterstitialAds = new Date().getTime();
                    saveLastInterstitialTime(activity, lastInterstitialAds);
                }
            }
        }
        Date currentDate = new Date();
        // Within the hour nothing happens at all; no ad is loaded in advance.
        if (currentDate.getTime() > (lastInterstitialAds + (60 * 60 * 1000))) {
            // more than 1 hour
            if (interstitialAd != null) {
                // A finishing or destroyed activity drops the held ad without saving a time, so a
                // later call may load and show a new one right away.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        Log.i("3c.ads", "Showing interstitial!");
                        interstitialAd.show(activity);
                    } catch (Exception e) {
                        // Fall back to the help screen
                        openHelpSettings(activity);
                    }
                    // The time is saved after every show attempt, including when the help screen
                    // was opened instead.
                    saveLastInterstitialTime(activity, currentDate.getTime());
                    destroyInterstitial();
                }
                else {
                    Log.i("3c.ads", "Dropping interstitial!");
                    destroyInterstitial();
                }
            } else {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (nonPersonalized) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                // With no ad held, this call only starts a load and shows nothing.
                InterstitialAd.load(activity, activity.getString(R.string.text_iid),
                        builder.build(),
                        new InterstitialLoadCallback(activity, currentDate));
            }
        }
    }

    // Reflection creates lib3c_app_settings through its no-argument constructor and calls
    // getSettingsActivity to get the activity class to launch; any failure is logged and not
    // rethrown.
    public static void openHelpSettings(Activity activity) {
        // Open the help fragment of the settings activity
        try {
            lib3c_app_settings appSettings = lib3c_app_settings.class.newInstance();
            Method getSettingsActivityMethod = lib3c_app_settings.class.getMethod("getSettingsActivity");
            Class settingsActivityClass = (Class) getSettingsActivityMethod.invoke(appSettings);
            Intent i = new Intent(activity, settingsActivityClass);
            i.putExtra(":android:show_fragment","lib3c.ui.settings.fragments.lib3c_help_fragment");
            activity.startActivity(i);
        }
        catch (Exception e) {
            Log.e("3c.ads", "Failed to load settings for lib3c.ui.settings.fragments.lib3c_help_fragment");
        }
    }

    // Teardown runs only when an ad view is present; the frame is then removed as well, and with
    // no ad view the frame is left in place.
    public static void removeAdView(Activity activity) {
        // Delete the whole UI
        View mainFrame = activity.findViewById(R.id.frameLayout);
        View adView = activity.findViewById(R.id.adView);
        if (adView != null) {
            try {
                if (adView instanceof AdView) {
                    AdView al = (AdView) adView;
                    // Pausing before destroying stops ad refresh before its resources are
                    // released; an exception here is logged and removal continues.
                    al.pause();
                    al.destroy();
                }
            } catch (Exception e) {
                Log.w("3c.ads", "Failed deleting Google AdView", e);
            }

            // Remove Ad from frame view
            ViewGroup vg = (ViewGroup) adView.getParent();
            if (vg != null)
                vg.removeView(adView);
            else
                Log.e("3c.ads", "Cannot remove AdView " + adView + " because it has no parent");

            // Remove frame from layout
            if (mainFrame != null) {
                // The frame is looked up before the ad is removed and is detached from its own
                // parent, taking the background image with it.
                vg = (ViewGroup) mainFrame.getParent();
                if (vg != null)
                    vg.removeView(mainFrame);
            }

            System.gc();
        }
    }
}
