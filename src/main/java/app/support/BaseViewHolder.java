/*
 * Dialog base that keeps a typed reference to the activity it was built with.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog shown over the activity that created it.
 */
public abstract class BaseViewHolder extends Dialog {
    public final Activity hostActivity;

    public BaseViewHolder(Activity activity) {
        super(activity);
        this.hostActivity = activity;
    }
}
