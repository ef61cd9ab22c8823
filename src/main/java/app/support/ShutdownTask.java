/*
 * Flushes and closes an IconCache, then closes every open database in the shared
 * RefCountedDatabase map and empties the map while holding its lock.
 */
package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Runs at device shutdown: writes the pending icons, then closes every shared database so nothing
 * is left unwritten (an instance still in use reopens its database on its next access).
 */
public final class ShutdownTask extends BaseTask {
    public final Context context;

    public ShutdownTask(Context context) {
        super(10, null);
        // Keeping the application context means the task holds no activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void run() {
        Log.i("3c.boot", "Device shutting down, closing databases");
        IconCache cache = new IconCache(context);
        cache.flush();
        cache.close2();
        // Code that locks the same object cannot change the map while its databases are closed and
        // the map is cleared.
        synchronized (RefCountedDatabase.LOCK) {
            for (SQLiteDatabase db : RefCountedDatabase.databases.values()) {
                if (db != null && db.isOpen())
                    db.close();
            }
            // Clearing the map drops the closed handles, so no later lookup returns a closed
            // database.
            RefCountedDatabase.databases.clear();
        }
    }
}
