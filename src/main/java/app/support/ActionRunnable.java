/*
 * Runs one of several unrelated jobs picked by the action code given at construction, casting the
 * single target object to the type that job needs. Codes 0 to 6 reset and fail a pack holder, tell
 * one of two ad listeners a load failed, pass the current thread to zzb before calling zza, fire a
 * pending callback under its lock, scan installed packs and submit their sizes, or keep a
 * broadcast receiver on. Any other code cleans up split storage. A target of the wrong type for
 * its code throws ClassCastException in run.
 */
package app.support;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.ads.internal.client.zzeu;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.internal.ads.zzcaa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class ActionRunnable implements Runnable {
  /**
   * Picks the branch in run; any value outside 0 to 6 takes the default storage cleanup.
   */
  public final int action;
  public final Object target;

  public ActionRunnable(Object obj, int i) {
    this.action = i;
    this.target = obj;
  }

  /**
   * The holder's lock is held across the null check and the fire call, so a writer using the same
   * lock cannot swap the callback in between; a null callback is skipped.
   */
  private final void notifyCallback() {
    synchronized (((CallbackHolder)this.target).lock) {
      Object callback = ((CallbackHolder)this.target).callback;
      if (callback != null) {
        ((PendingCallback)callback).fire();
      }
    }
  }

  @Override
  public final void run() {
    switch (this.action) {
      // The holder's status and pending entry are cleared before the report and fail, so the
      // holder no longer points at the pending work when fail runs.
      case 0:
        ((PackState)this.target).holder.status = 0;
        ((PackState)this.target).holder.pending = null;
        ((PackState)this.target).holder.archive.report(Lib3cUtils.buildProtoEntry(24, 6, ResponseCodes.UNKNOWN));
        ((PackState)this.target).fail(ResponseCodes.UNKNOWN);
        break;
      case 1:
        // A null listener means nothing is notified; a RemoteException from the listener is logged
        // and dropped.
        if (zzeu.zzb(((AdHolder)this.target).ad) != null) {
          try {
            zzeu.zzb(((AdHolder)this.target).ad).zze(1);
          } catch (RemoteException remoteException) {
            zzcaa.zzk("Could not notify onAdFailedToLoad event.", remoteException);
          }
        }
        break;
      case 2:
        if (zzew.zzb(((zzew)this.target)) != null) {
          try {
            zzew.zzb(((zzew)this.target)).zze(1);
          } catch (RemoteException remoteException) {
            zzcaa.zzk("Could not notify onAdFailedToLoad event.", remoteException);
          }
        }
        break;
      case 3:
        zzb.zzc((zzb)this.target, Thread.currentThread());
        ((zzb)this.target).zza();
        break;
      case 4:
        notifyCallback();
        break;
      case 5:
        ContextRunner processor = (ContextRunner) ((ServiceHub)this.target).provider.get();
        AppComponent splitInstallManager = ((ServiceHub)this.target).component;
        BatteryDbHelper logger = AppComponent.logger;
        HashMap<String, PackLocation> hashMap = new HashMap<>();
        try {
          Iterator<File> it = ((ArrayList<File>) splitInstallManager.listPacks()).iterator();
          while (it.hasNext()) {
            File next = it.next();
            String packPath = splitInstallManager.getPackPath(next.getName());
            PackLocation location = null;
            // A pack with no path, or whose path has no assets directory, is left out of the map.
            if (packPath != null) {
              File file = new File(packPath, "assets");
              if (file.isDirectory()) {
                location = new PackLocation(packPath, file.getCanonicalPath());
              } else {
                logger.logError("Failed to find assets directory: %s", file);
              }
            }
            if (location != null) {
              hashMap.put(next.getName(), location);
            }
          }
        } catch (IOException e) {
          logger.logError("Could not process directory while scanning installed packs: %s", e);
        }
        HashMap<String, Long> hashMap2 = new HashMap<>();
        for (String next2 : hashMap.keySet()) {
          // The pack directory's size becomes the name of a subdirectory whose size is stored: if
          // baseDir/a measures 42, key a maps to the size of baseDir/a/42.
          long folderSize = (long) ((int) AppComponent.folderSize(new File(splitInstallManager.getBaseDir(), next2)));
          hashMap2.put(next2, AppComponent.folderSize(new File(new File(splitInstallManager.getBaseDir(), next2), String.valueOf(folderSize))));
        }
        // Success goes to PathCallback with code 13 and failure to FailureLogger, each on the
        // hub's executor.
        Task task = processor.run(hashMap2);
        task.onSuccess((Executor) ((ServiceHub)this.target).executor.get(), new PathCallback(splitInstallManager, 13));
        task.onFailure((Executor) ((ServiceHub)this.target).executor.get(), new FailureLogger(0));
        break;
      case 6:
        Context context = (Context) this.target;
        AtomicReference reference = SplitHelper.reference;
        try {
          ReceiverRegistry receiver = SplitUtils.getReceiver(context);
          // Enabling and re-registering happen under the receiver's monitor, so other code
          // synchronized on it sees both changes together.
          synchronized (receiver) {
            receiver.enabled = true;
            receiver.reregister();
          }
        } catch (SecurityException unused) {
          Log.e("SplitCompat", "Failed to set broadcast receiver to always on.");
        }
        break;
      default:
        try {
          ((SplitHelper)this.target).storage.cleanup();
        } catch (Exception e3) {
          Log.e("SplitCompat", "Failed to cleanup splitcompat storage", e3);
        }
    }
  }
}
