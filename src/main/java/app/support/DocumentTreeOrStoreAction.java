/*
 * Confirmation callback that acts only when the user answers yes. One constructor targets the
 * system folder picker, opened at a storage path; the other opens a store page for an activity
 * entry. The same object is also an Executable that schedules a job from the two stored fields.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;

import ccc71.bw.R;

/**
 * kind 1 opens a document tree picker; kind 2 opens a store page. execute reads first and second
 * as JobState and JobFactory, and does nothing when they are not.
 */
public final class DocumentTreeOrStoreAction implements Executable, Callback {
    public final int kind;
    public final int requestCode;
    public final Object first;
    public final Object second;

    public DocumentTreeOrStoreAction(String path, int requestCode, Activity activity) {
        this.kind = 1;
        this.first = path;
        this.second = activity;
        this.requestCode = requestCode;
    }

    public DocumentTreeOrStoreAction(ActivityEntry entry, int requestCode, Activity activity) {
        this.kind = 2;
        this.first = entry;
        this.requestCode = requestCode;
        this.second = activity;
    }

    @Override
    public final void onResult(boolean yes) {
        switch (kind) {
            case 1: {
                String path = (String) first;
                Activity activity = (Activity) second;
                if (yes) {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The initial-folder extra is added only on Android O and later; older
                    // versions open the picker without a starting folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The path is mapped to a document id, e.g.
                        // "/storage/emulated/0/Android/data" becomes "primary:Android/data" and
                        // "/storage/ABCD-1234/Android/data" becomes "ABCD-1234:Android/data".
                        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", path.replace("/storage/emulated/0/", "primary:").replace("/storage/", "").replace("/Android", ":Android"));
                        intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                    }
                    // A device without a picker activity logs the error and shows a failure toast
                    // instead of crashing.
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        Log.e("3c.ui", "Cannot grant URI on this device", e);
                        Lib3cUtils.showToast(activity, R.string.text_op_failed);
                    }
                }
                break;
            }
            default: {
                ActivityEntry entry = (ActivityEntry) first;
                Context context = (Context) second;
                if (yes) {
                    // Here requestCode is the length of the storePath prefix to keep, e.g.
                    // "abc/def" with 3 gives "abc"; a value beyond the path length throws.
                    String landUrl = entry.storePath.substring(0, requestCode);
                    ActivityHelper.openUrl(context, context.getString(R.string.text_store_url) + landUrl);
                }
                break;
            }
        }
    }

    @Override
    public final Object execute() {
        if (!(this.first instanceof JobState) || !(this.second instanceof JobFactory)) {
            return null;
        }
        JobState state = (JobState) this.first;
        JobFactory factory = (JobFactory) this.second;
        // The job id is requestCode plus one, e.g. 4 for request code 3.
        int id = requestCode + 1;
        ((SchedulerBackend) state.backend).schedule(factory, id, false);
        return null;
    }
}
