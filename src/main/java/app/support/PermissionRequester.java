/*
 * A dialog click listener that asks for the stored permissions under the stored request code,
 * through the fragment if there is one and through the activity if not.
 */
package app.support;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/**
 * Requests the permissions when the rationale dialog is confirmed, through the fragment when
 * given so that the result reaches it.
 */
public final class PermissionRequester implements DialogInterface.OnClickListener {
    public final String[] permissions;
    public final Fragment fragment;
    public final int requestCode;
    public final Activity activity;

    public PermissionRequester(String[] permissions, Fragment fragment, int requestCode, Activity activity) {
        this.permissions = permissions;
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any click that reaches this listener starts the
        // request; it belongs on the confirm button only.
        if (fragment != null) {
            // The result goes to the fragment's onRequestPermissionsResult.
            fragment.requestPermissions(permissions, requestCode);
        } else {
            // Activity.requestPermissions exists from API 23 and needs a non-null activity when
            // there is no fragment.
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
