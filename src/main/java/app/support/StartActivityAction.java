package app.support;

import android.app.Activity;
import android.content.Intent;

public final class StartActivityAction extends Action {
    public final Intent intent;
    public final Activity activity;
    public final int requestCode;

    /**
     * Starts the given intent for a result from the activity
     */
    public StartActivityAction(Activity activity, Intent intent) {
        this.intent = intent;
        this.activity = activity;
        // The request code is fixed at 2. The activity's onActivityResult must check for this
        // value to pick up the result.
        this.requestCode = 2;
    }

    @Override
    public final void run() {
        // intent can be null
        if (this.intent != null) {
            this.activity.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
