/*
 * Reacts when the banner fails to load by logging the failure and showing the placeholder image in
 * the ad frame. The image is chosen from the screen size class.
 */
package app.support;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import ccc71.bw.R;

/**
 * Banner events: when no ad loads, the frame keeps showing the overlay image (which offers the ad
 * removal) over the empty ad area.
 */
public final class BannerAdListener extends AdListener {
    /**
     * Drawable ids of the overlay image for the two screen size classes.
     */
    public final int imgidLarge;
    public final int imgidSmall;
    public final Activity activity;
    public final AdSize adSize;

    public BannerAdListener(int imgidLarge, int imgidSmall, Activity activity, AdSize adSize) {
        this.imgidLarge = imgidLarge;
        this.imgidSmall = imgidSmall;
        this.activity = activity;
        this.adSize = adSize;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        Log.w("3c.ads", "Failed to load banner " + adSize + ": " + error.getMessage());
        ImageView image = activity.findViewById(R.id.imgAdView);
        // A layout without imgAdView leaves the failure only logged.
        if (image != null) {
            int screenLayout = activity.getResources().getConfiguration().screenLayout;
            // Only the xlarge size class counts as a tablet: a large screen gives false and shows
            // imgidLarge, an xlarge one gives true and shows imgidSmall.
            boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
            image.setImageResource(isTablet ? imgidSmall : imgidLarge);
            image.setVisibility(View.VISIBLE);
        }
    }
}
