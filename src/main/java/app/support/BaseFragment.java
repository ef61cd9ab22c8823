/*
 * Base for the tabs of a pager host, which keeps its own active flag separate from the Android
 * lifecycle. resume sets active and runs onResumed at most once per activation, pause runs
 * onPaused, and the listening hooks flip the flag that gates context menu clicks. A resume
 * requested before the fragment resumed is finished in onResume. Running work is tracked in tasks,
 * which drives isLoading, and the state checks tell background work whether its results can still
 * be shown.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A tab of a TabbedActivity. The host calls resume() when the tab becomes the visible page and
 * pause() when it leaves it; only the visible tab is active and gets its context menu items.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Static references are cleared by the host when it is destroyed.
     */
    public static BaseFragment cachedFragment;
    /**
     * Shared by every tab; raw types, so keys and values are not type-checked.
     */
    public static final HashMap fragmentCache = new HashMap();

    public View rootView;
    // the tab is the visible page and listens for its data
    public boolean active;
    // the host asked for a resume before the view existed
    public boolean resumePending;
    public boolean updatePending;
    public boolean pending;
    public boolean watchesLoaded;
    // running tasks, each with the stack of the call that started it
    public final Map tasks = Collections.synchronizedMap(new HashMap());
    /**
     * Set on every attach and kept after detach, so getHostContext still has a context for late
     * tasks.
     */
    public Context appContext;

    public abstract String getHelpUrl();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets each tab add its own options menu items.
        setHasOptionsMenu(true);
    }

    public final View inflateView(ViewGroup container, LayoutInflater inflater, int layoutId) {
        // Not attached to the container: the fragment framework adds the returned view itself, so
        // attaching here would add it twice.
        rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePending) {
            resume();
        }
    }

    /**
     * Called by the host when this tab becomes visible; a tab whose view is not created yet is
     * resumed once it is (onResume).
     */
    public void resume() {
        resumePending = false;
        // A second resume while already active does not call onResumed again.
        if (!active) {
            active = true;
            onResumed();
        }
    }

    /**
     * Not guarded by active, so each call reaches onPaused; the default stopListening clears
     * active so a later resume runs onResumed again.
     */
    public void pause() {
        onPaused();
    }

    public void onResumed() {
        startListening();
    }

    public void onPaused() {
        stopListening();
    }

    public void startListening() {
        // Overrides that replace startListening without calling it leave active unset, and context
        // menu items are then ignored.
        active = true;
    }

    public void stopListening() {
        active = false;
    }

    /**
     * A permission request (AppState.checkPermissions) answers like an activity started for a
     * result: RESULT_OK when every permission was granted, else RESULT_CANCELED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as for an interrupted request, counts as denied; {GRANTED,
        // DENIED} also gives false and so RESULT_CANCELED.
        boolean granted = grantResults.length != 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // No data Intent accompanies a permission answer, so handlers must accept null.
        onActivityResult(requestCode, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /**
     * Context menu items reach the visible tab only, the other tabs of the pager never see them.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return active && onContextItemClicked(item);
    }

    public boolean onContextItemClicked(MenuItem item) {
        return false;
    }

    /**
     * The activity while attached, else the application context (tasks may outlive the
     * attachment); null before the first attach.
     */
    public final Context getHostContext() {
        Context context = getContext();
        return context != null ? context : appContext;
    }

    public final boolean isLoading() {
        // Loading while at least one task is registered in tasks.
        return !tasks.isEmpty();
    }

    public final boolean isFinishing() {
        FragmentActivity activity = getActivity();
        // True also while the fragment is being removed, even if its activity stays.
        return activity == null || activity.isFinishing() || isRemoving();
    }

    public final boolean isInactive() {
        // Hidden tabs and tabs without an activity both count as inactive.
        return !active || getActivity() == null;
    }

    public final boolean isDestroyed() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isDestroyed() || isDetached();
    }
}
