/*
 * Runs one deferred job, chosen by kind, on a target cast to the type that kind needs. A target of
 * any other type throws ClassCastException, and any other kind does nothing.
 */
package app.support;

import android.content.Context;
import android.content.Intent;

/**
 * A posted action on a target: kind 9 resumes the visible tab of a TabbedActivity once its pager
 * is set up; kind 12 starts the app again from its launcher activity (after all were finished).
 */
public final class ContextAction implements Runnable {
    public final Object target;
    public final int kind;

    public ContextAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                // Event transport start: the stored contexts get their uploads scheduled.
                ((Receiver) target).ensureContextsScheduled();
                break;
            case 9:
                ((TabbedActivity) target).notifyFragmentVisible();
                break;
            case 12: {
                Context context = (Context) target;
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; nothing is started then.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    // NEW_TASK lets a context that is not an activity start it, and CLEAR_TASK
                    // drops any old task, so the app comes up fresh.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                break;
            }
        }
    }
}
