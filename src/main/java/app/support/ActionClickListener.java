/*
 * Runs one of several click actions on a stored target, picked by kind. Each kind casts the target
 * to the type it expects, so a listener must be built with a matching kind and target. A kind with
 * no case does nothing.
 */
package app.support;

import android.app.Activity;
import android.view.View;

/**
 * A click action on a target: kind 0 closes the target activity (dialog OK), kind 1 sends the
 * alert rules to the watches again (the resync button of a WatchSyncTask's list).
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((Activity) target).finish();
                break;
            case 1:
                // The resync reads the task's host, so a kind-1 target must be a WatchSyncTask.
                WatchListFragment.refreshWatches(((WatchSyncTask) target).host);
                break;
            case 3:
                // the image over an ad banner offers the ad removal; once it is owned, the banner goes
                if (InAppPurchaseDialog.isFeatureUnlocked((Activity) target, AppKeyState.getInstance().getAdsRemovalID()))
                    lib3c.ads.AdsEnabler.removeAdView((Activity) target);
                break;
            case 4:
                // the mA cell of a history text row switches the list units
                lib3c.app.battery.widgets.ccc71_history_text_row row = (lib3c.app.battery.widgets.ccc71_history_text_row) target;
                // The row's switch listener may be unset; the tap is then ignored.
                if (row.viewSwitchListener != null)
                    row.viewSwitchListener.toggleMaUnits(false);
                break;
        }
    }
}
