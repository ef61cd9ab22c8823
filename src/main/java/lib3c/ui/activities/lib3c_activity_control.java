/*
 * Tracks the app's activities in one shared list. add creates the singleton on first use and
 * appends each activity once, while onActivityDestroyed removes it through the lifecycle callbacks
 * that the constructor registers. getActivities copies the live ones under the list's lock, and
 * recreateAll and finishAll post their work to each activity's UI thread from that copy.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * Keeps the live activities of the app: ActivityHelper.prepareActivity adds each one, its
 * destruction removes it. They can then all be refreshed, recreated or finished at once.
 */
public class lib3c_activity_control implements Application.ActivityLifecycleCallbacks {
    public static lib3c_activity_control instance = null;

    public final ArrayList<Activity> activities = new ArrayList<>();

    public lib3c_activity_control() {
        // Registration needs lib3c_root to hold an Application. Without one, nothing removes
        // destroyed activities, and only the isFinishing/isDestroyed filter in getActivities keeps
        // them out of the results.
        Context context = lib3c_root.getAppContext();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    public static void add(Activity activity) {
        if (instance == null) {
            instance = new lib3c_activity_control();
        }
        synchronized (instance.activities) {
            // Adding the same activity twice keeps one entry.
            if (!instance.activities.contains(activity)) {
                instance.activities.add(activity);
            }
        }
    }

    /**
     * @return the activities still running
     */
    public static ArrayList<Activity> getActivities() {
        // A copy is returned, so callers can loop over it while activities are added or removed.
        ArrayList<Activity> list = new ArrayList<>();
        if (instance != null) {
            synchronized (instance.activities) {
                for (Activity activity : instance.activities) {
                    // Activities that are finishing or destroyed are skipped even while still in
                    // the list.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        list.add(activity);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The language changed: each activity is recreated, attaching again through
     * ActivityHelper.wrapContext with the new locale.
     */
    public static void refreshAll() {
        recreateAll();
    }

    /**
     * Recreates every live activity (theme or settings changed).
     */
    public static void recreateAll() {
        for (final Activity activity : getActivities()) {
            Log.d("3c.ui", "Recreating " + activity.getClass().getSimpleName());
            // runOnUiThread runs the task at once when already on the UI thread; otherwise it
            // queues the recreate there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                }
            });
        }
    }

    public static void finishAll() {
        for (final Activity activity : getActivities()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Locks the same list as add and getActivities.
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
