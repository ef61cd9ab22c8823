/*
 * Serves as the base of the per-watch history tabs. onCreate reads the watch id; startListening
 * points the shared cache at that watch, queues the history open and replays a deferred load;
 * stopListening leaves the cache's listeners. The view is a FrameLayout holder built by
 * inflateLayout, which setLayout refills and refreshViews lays out again. isLoaded scans the same
 * task map that startListening adds its task to.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A tab showing the stored history of one watch (argument node_id). Each time it becomes visible
 * it opens the watch's history (BatteryTask type 1) and registers for the shared history cache;
 * a load that finished while the tab was hidden starts once it is shown again.
 */
public abstract class HistoryTabFragment extends BaseFragment {
    /**
     * The tabs waiting for the shared history cache (the listeners of BatteryHistoryDatabase.cache),
     * so a watch without history rows is analysed as well.
     */
    public static final List pendingItems = new AbstractList() {
        @Override
        public Object get(int index) {
            // Every get copies the cache's current values, so the list always reflects the live
            // cache; being an AbstractList without add or set, it is read-only.
            return new ArrayList(BatteryHistoryDatabase.cache.values()).get(index);
        }

        @Override
        public int size() {
            // The size is read live, so it matches the copy made in get only while the cache does
            // not change in between.
            return BatteryHistoryDatabase.cache.size();
        }
    };

    // the watch whose records the shared history cache holds
    public static String cachedKey;

    // node id of the watch, also the name of its history database
    public String batteryKey;
    public BatteryHistoryDatabase historyReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            batteryKey = args.getString("node_id");
    }

    @Override
    public void startListening() {
        super.startListening();
        // the cache holds one watch's records: another watch's history is read from the start
        if (!Objects.equals(batteryKey, cachedKey)) {
            cachedKey = batteryKey;
            BatteryHistoryDatabase.records = null;
        }
        HueTask task = new BatteryTask(this, 1);
        // Adding the task to tasks lets isLoaded and the base class find it; execute() queues it
        // on the serial executor behind earlier tasks.
        tasks.put(task, new Exception());
        task.execute();
        // the cache was loaded while this tab was hidden
        if (pending) {
            pending = false;
            // Posting to the main looper runs the load after startListening has returned, not
            // inside it.
            new Handler(Looper.getMainLooper()).post(new LoadHistoryRunnable(this, 0));
        }
    }

    /**
     * Leaves the listeners of the history cache, so the next tab shown loads the rows added since.
     */
    @Override
    public void stopListening() {
        super.stopListening();
        // Removal locks on the cache, so it cannot interleave with other code that locks the
        // cache.
        synchronized (BatteryHistoryDatabase.cache) {
            BatteryHistoryDatabase.cache.remove(getClass());
        }
    }

    /**
     * The layout goes into a holder that stays the fragment's view, so setLayout can replace it.
     */
    public final ViewGroup inflateLayout(ViewGroup container, LayoutInflater inflater, int layoutId) {
        FrameLayout holder = new FrameLayout(inflater.getContext());
        // Inflating with attachToRoot true puts the layout inside the holder, so the holder stays
        // the fragment's one view while its content changes.
        inflater.inflate(layoutId, holder, true);
        rootView = holder;
        return holder;
    }

    /**
     * Inflates the layout again, for example to pick the variant of a new orientation.
     */
    public final void setLayout(int layoutId) {
        // Before inflateLayout ran, rootView is not a holder and nothing is replaced.
        if (!(rootView instanceof ViewGroup))
            return;
        ViewGroup holder = (ViewGroup) rootView;
        holder.removeAllViews();
        LayoutInflater.from(holder.getContext()).inflate(layoutId, holder, true);
    }

    /**
     * After views were shown or hidden: lays the tab out again and rebuilds the options menu.
     */
    public final void refreshViews() {
        if (rootView != null)
            rootView.requestLayout();
        Activity activity = getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();
    }

    /**
     * True while an analysis of the history (BatteryTask type 2) is queued or running for this tab.
     */
    public final boolean isLoaded() {
        // The lock on tasks keeps the map from changing while its keys are walked.
        synchronized (tasks) {
            for (Object task : tasks.keySet()) {
                if (task instanceof BatteryTask && ((BatteryTask) task).taskType == 2)
                    return true;
            }
        }
        return false;
    }

    /**
     * The context the history clean-up (BackgroundTask type 0) works with.
     */
    public final Context getAppContext() {
        Context context = getHostContext();
        // A tab no longer attached to a host gives null here.
        return context == null ? null : context.getApplicationContext();
    }
}
