/*
 * Adapts a DatabaseSpec to SQLiteOpenHelper: the spec supplies the file name and version, and
 * creation and upgrades are handed to its onCreate and onUpgrade, with any error logged and
 * rethrown.
 */
package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public final DatabaseSpec definition;

    public DatabaseHelper(Context context, DatabaseSpec definition) {
        // The application context is kept rather than the caller's, so the helper does not hold on
        // to a shorter-lived context.
        super(context.getApplicationContext(), definition.getName(), null, definition.getVersion());
        this.definition = definition;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Rethrowing a creation error aborts the helper's transaction, so the version stays unset
        // and the creation runs again on the next open.
        try {
            definition.onCreate(db);
        } catch (Exception e) {
            Log.e("3c.db", "Failed to create database", e);
            throw e;
        }
    }

    /**
     * Overriding replaces SQLiteOpenHelper's default, which throws when the stored version is
     * newer than the requested one.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // downgrades leave the database unchanged
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w("3c.db", "Upgrading database '" + getDatabaseName() + "' from version " + oldVersion + " to " + newVersion);
        try {
            definition.onUpgrade(db, oldVersion);
        } catch (Exception e) {
            Log.e("3c.db", "Error upgrading database from version " + oldVersion + " to " + newVersion, e);
            AppState.logCrash(true, e);
            // The crash is recorded before rethrowing; the rethrow leaves the stored version at
            // oldVersion, so the upgrade runs again on the next open.
            throw e;
        }
        Log.w("3c.db", "Done upgrading database '" + getDatabaseName() + "' from version " + oldVersion + " to " + newVersion);
    }

}
