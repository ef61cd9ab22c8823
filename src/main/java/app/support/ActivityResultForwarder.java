/*
 * Passes each activity result, together with the stored handler, to one of two static
 * ActivityResultCallerKt helpers, and the mode fixed at construction picks the helper.
 */
package app.support;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCallerKt;

public final class ActivityResultForwarder implements ActivityResultCallback {
    public final int mode;
    public final ResultHandler target;

    public ActivityResultForwarder(int mode, ResultHandler target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ResultHandler handler = target;
        // Mode 0 picks helper a, and every other value, negatives included, falls to the default
        // branch and calls b.
        switch (mode) {
            case 0:
                ActivityResultCallerKt.a(handler, obj);
                break;
            default:
                ActivityResultCallerKt.b(handler, obj);
        }
    }
}
