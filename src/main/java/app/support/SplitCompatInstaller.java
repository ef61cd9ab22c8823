/*
 * Installs split APKs for a context. An Application, or any context when no SplitSupport instance
 * exists yet, goes through SplitSupport.install; in the second case the application context is
 * installed first. Otherwise the existing instance's loader loads the verified split files for all
 * known split names, while holding the loader's lock.
 */
package app.support;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public abstract class SplitCompatInstaller {
  public static void install(Context context) {
    if (context instanceof Application) {
      SplitSupport.install(context, false);
    } else {
      SplitSupport splitCompat = (SplitSupport) SplitSupport.instance.get();
      if (splitCompat == null) {
        if (context.getApplicationContext() != null) {
          SplitSupport.install(context.getApplicationContext(), false);
        }
        SplitSupport.install(context, false);
      } else {
        SplitFileLoader installer = splitCompat.loader;
        HashSet<String> extraSplitNames = splitCompat.getSplitNames();
        // The lock keeps two contexts from loading splits through the same loader at once.
        synchronized(installer) {
          StrictMode.ThreadPolicy threadPolicy = null;
          try {
            // The split files are read on the calling thread. A failure to relax StrictMode is
            // only logged; a relaxed policy is restored once the splits are loaded.
            threadPolicy = StrictMode.getThreadPolicy();
            StrictMode.allowThreadDiskReads();
            StrictMode.allowThreadDiskWrites();
          } catch (Exception e) {
            Log.i("SplitCompat", "Unable to set up strict mode.", e);
          }

          try {
            HashSet<File> files = new HashSet<>();
            Iterator<String> verifiedSplits = extraSplitNames.iterator();

            // Each name maps to name.apk in the verified-splits folder under the storage base dir,
            // which is created if needed; the set drops duplicate files.
            while(verifiedSplits.hasNext()) {
              String splitName = (String)verifiedSplits.next();
              SplitStorage storage = (SplitStorage) installer.storage;
              File dir = new File(storage.getBaseDir(), "verified-splits");
              SplitStorage.ensureDir(dir);
              files.add(SplitStorage.resolveFile(dir, String.valueOf(splitName).concat(".apk")));
            }

            // Any failure while resolving or loading is logged rather than thrown, and the saved
            // thread policy is restored in every case.
            installer.loadSplits(context, files);
          } catch (Exception e) {
            Log.e("SplitCompat", "Error installing additional splits", e);
          } finally {
            if (threadPolicy != null) {
              StrictMode.setThreadPolicy(threadPolicy);
            }
          }
        }
      }
    }
  }
}
