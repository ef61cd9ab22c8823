/*
 * Shares one SQLiteDatabase per database name across instances, with a per-name reference count in
 * static maps guarded by LOCK. Each construction increments the count, and the first one opens the
 * database through DatabaseHelper. close2 decrements the count, and the last close closes the
 * database and the helper. getDatabase reopens the database if the shared handle is missing, and
 * finalize warns about instances never closed.
 */
package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

import lib3c.lib3c_root;

public abstract class RefCountedDatabase {
  public DatabaseHelper helper;

  // keyed by database name
  public static final HashMap<String, Integer> lockCounts = new HashMap<>();
  public static final HashMap<String, SQLiteDatabase> databases = new HashMap<>();

  public final Context context;
  public Exception leakTrace;
  public boolean open;
  public static final Object LOCK = new Object();
  public DatabaseSpec key;

  public RefCountedDatabase(Context context, DatabaseSpec key) {
    this.context = context.getApplicationContext();
    this.key = key;
    this.leakTrace = new Exception("Process has leaked " + getClass().getName());
    synchronized (LOCK) {
      // getLockCount returns -1 for an unseen name, so clamping to 0 makes the first instance
      // store 1 and open the database.
      int count = Math.max(getLockCount(), 0);
      lockCounts.put(getKey(), count + 1);
      if (count == 0) {
        openDatabase();
      }
      open = true;
    }
  }

  /**
   * The open flag lets each instance decrement the shared count at most once. Clearing leakTrace
   * stops finalize from warning.
   */
  public void close2() {
    if (!open) {
      return;
    }
    leakTrace = null;
    open = false;
    synchronized (LOCK) {
      int count = getLockCount();
      // Only positive counts are decremented, and the database closes only when this call leaves
      // exactly 0, for example 1 becoming 0.
      if (count > 0) {
        count -= 1;
      }
      lockCounts.put(getKey(), count);
      if (count == 0) {
        SQLiteDatabase db = databases.remove(getKey());
        if (db != null) {
          db.close();
        }
        if (helper != null) {
          helper.close();
          helper = null;
          key = null;
        }
      }
    }
  }

  public final String getKey() {
    if (key != null) {
      return key.getName();
    } else {
      return null;
    }
  }

  public final SQLiteDatabase getDatabase() {
    // The null check runs outside LOCK. A missing handle is logged with the current count and then
    // reopened under LOCK.
    if (databases.get(getKey()) == null) {
      Log.e("3c.db", "Error DB is NULL, lock_count = " + lockCounts.get(getKey()),
          new Exception("DB is NULL or closed"));
      synchronized (LOCK) {
        openDatabase();
      }
    }
    return databases.get(getKey());
  }

  public final int getLockCount() {
    Integer j = lockCounts.get(getKey());
    if (j == null) {
      return -1;
    }
    else {
      return j;
    }
  }

  public final void openDatabase() {
    if (helper == null) {
      helper = new DatabaseHelper(context, key);
    }
    try {
      if (databases.get(getKey()) == null) {
        SQLiteDatabase db = helper.getWritableDatabase();
        databases.put(getKey(), db);
        // For a read-only handle, the app data directory is chowned to the app uid and chmodded
        // 755 through lib3c_root. One more writable open follows, and its result is stored even if
        // it is still read-only.
        if (db.isReadOnly()) {
          Log.e("3c.db", "DB is READ-ONLY, attempting to repair");
          db.close();
          int uid = context.getApplicationInfo().uid;
          String dir = context.getApplicationInfo().dataDir;
          lib3c_root.chown(lib3c_root.isRootAvailable(), true, String.valueOf(uid), String.valueOf(uid), dir);
          lib3c_root.chmod("755", dir, lib3c_root.isRootAvailable(), true);
          SQLiteDatabase newdb = helper.getWritableDatabase();
          databases.put(getKey(), newdb);
          if (newdb.isReadOnly()) {
            Log.e("3c.db", "Can't open WRITABLE DB");
          }
        }
        else if (!db.isOpen()) {
          // A handle that reports not open is dropped, and openDatabase recurses after a 500 ms
          // pause.
          Log.e("3c.db", "DB is NOT actually opened, attempting again in 1 second");
          db.close();
          databases.remove(getKey());
          SystemClock.sleep(500);
          openDatabase();
        }
      }
    }
    catch (Exception e) {
      Log.e("3c.db", "Can't open DB", e);
    }
  }

  @Override
  public void finalize() {
    // Subclasses (FavoritesDb) override this without a throws clause.
    try { super.finalize(); } catch (Throwable ignored) { }
    // Classes named lib3c_shared_prefs are exempt from this warning.
    if ((leakTrace != null || open) && !getClass().getSimpleName().equals("lib3c_shared_prefs")) {
      String s = getClass().getName() + ".close() was never called to clean-up resources";
      Log.w("3c.db", s, leakTrace);
      new BackgroundTask(this, 3);
    }
  }

  /**
   * This constructor never sets key, so getKey() is null and the given database is registered and
   * counted under a null name.
   */
  public RefCountedDatabase(Context context, SQLiteDatabase db) {
    if (context != null)
      this.context = context.getApplicationContext();
    else
      this.context = null;

    synchronized (LOCK) {
      databases.put(getKey(), db);
      int count = Math.max(getLockCount(), 0);
      lockCounts.put(getKey(), count + 1);
      open = true;
    }
  }

}
