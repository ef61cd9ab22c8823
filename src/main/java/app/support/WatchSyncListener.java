/*
 * Serves a watch list fragment in two roles. As a confirmation Callback, a yes starts ChangeTask
 * kind 0 on the fragment's activity. As a completion listener for sending the watch config, it
 * records the outcome in the last_sync and sync_success preferences, reports failure to the user,
 * and always reloads the watch list.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ccc71.bw.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

public final class WatchSyncListener implements Callback, OnCompleteListener {
   public final WatchListFragment fragment;

   public WatchSyncListener(WatchListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onResult(boolean confirmed) {
	   WatchListFragment fragment = this.fragment;
	   fragment.getClass();
	   if (confirmed) {
		   new ChangeTask(fragment, 0).execute(new Activity[]{fragment.getActivity()});
	   } 
   }

   @Override
   public final void onComplete(Task task) {
      WatchListFragment fragment = this.fragment;
      if (task.isSuccessful()) {
         Log.d("3c.watch", "Watch config sent successfully");
         // last_sync is stored as epoch milliseconds, and only on success.
         AppState.putLongPref("last_sync", (new Date()).getTime());
         AppState.putBoolPref("sync_success", true);
      } else {
         Log.d("3c.watch", "Watch config failed to be sent.");
         Context context = fragment.getContext();
         if (context == null) {
            Lib3cUtils.showToast(context, R.string.failed_sync);
         } else {
            String message = context.getString(R.string.failed_sync);
            // The context is read again before showing a Toast. If it has become null, the message
            // goes to a Snackbar on the fragment's view; with no view, nothing is shown.
            context = fragment.getContext();
            if (context != null) {
               Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
               View view = fragment.getView();
               if (view != null) {
                  Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
               }
            }
         }

         AppState.putBoolPref("sync_success", false);
      }

      fragment.loadWatches();
   }
}
