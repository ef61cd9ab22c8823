// Stand-in for androidx.activity's ActivityResultCallerKt (activity-ktx): the callbacks that hand
// an activity result on to the caller's handler.
package androidx.activity.result;

import android.app.Activity;

import app.support.ResultHandler;

public final class ActivityResultCallerKt {
    /**
     * The result of a launched activity: its data, a success when it came back RESULT_OK.
     */
    public static void a(ResultHandler handler, Object result) {
        if (result instanceof ActivityResult) {
            ActivityResult activityResult = (ActivityResult) result;
            handler.handleResult(activityResult.getData(), activityResult.getResultCode() == Activity.RESULT_OK);
        } else {
            handler.handleResult(result, result != null);
        }
    }

    /**
     * A plain result (a picked Uri, a granted permission): a success when present and not false.
     */
    public static void b(ResultHandler handler, Object result) {
        handler.handleResult(result, result != null && !Boolean.FALSE.equals(result));
    }
}
