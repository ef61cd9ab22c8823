/*
 * Describes each library database by type: getName picks the file, onCreate builds the tables for
 * that type, and version 1 needs no upgrades. getDisplayPath turns file and external storage
 * document URIs into readable paths for display.
 */
package app.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Schemas of the small library databases, one file per type: 0 explorer favourites and SD links,
 * 3 profiles, 4 schedules, 5 watches (alert rules), 6 search history. Type 11 is only a marker
 * value and is never opened.
 */
public final class LibraryDatabaseSpec implements DatabaseSpec {
    public final int type;

    public LibraryDatabaseSpec(int type) {
        this.type = type;
    }

    @Override
    public String getName() {
        // Any type without a case, including 11, has no file name and gives null.
        switch (type) {
            case 0:
                return "lib3c_favs.db";
            case 3:
                return "lib3c_profiles.db";
            case 4:
                return "lib3c_schedules.db";
            case 5:
                return "lib3c_watch.db";
            case 6:
                return "lib3c_search.db";
            default:
                return null;
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A type without a case creates no tables.
        switch (type) {
            case 0:
                db.execSQL("create table explorer_favs (name text unique, path text);");
                db.execSQL("create table sd_links (path text, destination text);");
                break;
            case 3:
                db.execSQL("create table profile (id integer primary key autoincrement, flags long, data text, type text);");
                break;
            case 4:
                db.execSQL("create table schedule (id integer primary key autoincrement, schedule text);");
                break;
            case 5:
                // Columns are read by position: id, priority, flags, watch, last_trigger.
                db.execSQL("create table watch (id integer primary key autoincrement, priority integer, flags integer, watch text, last_trigger long);");
                break;
            case 6:
                db.execSQL("create table search_history (_id integer primary key autoincrement, group_id text, search_string text);");
                break;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer) {
        // version 1 is the first version of every type
    }

    /**
     * Readable path of a file or document URI: a document of the external storage provider gives
     * its file system path, any other URI its string form.
     */
    public static String getDisplayPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file URI already carries its path.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && DocumentsContract.isDocumentUri(context, uri)) {
            // document ids are "<volume>:<path>", e.g. "primary:Download/history.csv"
            String id = DocumentsContract.getDocumentId(uri);
            int pos = id.indexOf(':');
            // An id without a colon is taken whole as the volume, with an empty path, so the
            // result ends in a slash.
            String volume = pos != -1 ? id.substring(0, pos) : id;
            String path = pos != -1 ? id.substring(pos + 1) : "";
            if ("primary".equalsIgnoreCase(volume))
                return Environment.getExternalStorageDirectory().getPath() + "/" + path;
            // Other volumes are placed under /storage, e.g. "ABCD-1234:Music/a.csv" gives
            // "/storage/ABCD-1234/Music/a.csv".
            return "/storage/" + volume + "/" + path;
        }
        // Other content URIs, such as those of other providers, are shown as the full URI string.
        return uri.toString();
    }
}
