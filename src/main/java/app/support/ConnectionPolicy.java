/*
 * Describes the icon cache database to a DatabaseSpec user: its file name, schema version 1, and
 * the one table made on first open. The table is keyed by name, so each bitmap name holds at most
 * one blob. The type field is only stored.
 */
package app.support;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the icon cache database (type 7): PNG bitmaps by name.
 */
public final class ConnectionPolicy implements DatabaseSpec {
    public final int type;

    public ConnectionPolicy(int type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return "lib3c_bitmaps.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bitmaps (name text primary key, icon blob);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer) {
        // version 1 is the first version
    }
}
