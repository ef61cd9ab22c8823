/*
 * Stores named folder shortcuts in the explorer_favs table and mirrors them in a sorted in-memory
 * map; mode 1 is used to query search history instead. Readers and writers call loadFavorites
 * lazily when the map is empty. It fills the map from the table, and if nothing comes back it
 * seeds system roots and storage volumes not already listed in sd_links. Writes hit the database
 * first and the map second, and the map is updated even when the database call throws.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

import lib3c.lib3c_root;

/** @noinspection ForLoopReplaceableByForEach*/
public final class FavoritesDb extends RefCountedDatabase {
    /**
     * Holds a String in mode 1 and a TreeMap ordered by DateFormats.comparator in every other
     * mode. The favorite methods cast it to a map, so in mode 1 they throw ClassCastException.
     */
    public final Serializable favorites;
    public final int mode;

    public FavoritesDb(Context context, int mode) {
        // Mode 1 passes a LibraryDatabaseSpec of 6 and every other mode passes 0.
        super(context, mode == 1 ? new LibraryDatabaseSpec(6) : new LibraryDatabaseSpec(0));
        this.mode = mode;
        if (mode == 1) {
            favorites = "search_history";
        } else {
            favorites = new TreeMap<>(DateFormats.comparator);
        }
    }

    /**
     * Deletes from the table first, then from the map. If the map was empty it is loaded first, so
     * removing the last stored row can trigger the default seeding before the remove.
     */
    public final void removeFavorite(String name) {
        // DB
        try {
            getDatabase().delete("explorer_favs", "name=?", new String[]{name});
        } catch (Exception e) {
            Log.e("3c.db", "Failed to delete fav", e);
        }
        // memory
        // auto load
        //noinspection rawtypes
        if (((TreeMap) favorites).size() == 0)
            loadFavorites();
        ((TreeMap) favorites).remove(name);
    }

    @Override
    public final void finalize() {
        super.finalize();
        // Only mode 0 clears here, and any mode other than 0 or 1 keeps its map.
        if (mode == 0)
            ((TreeMap)favorites).clear();
    }

    /**
     * Names come out in comparator order, and this order matches getFavoritePaths index for index
     * because both read the same TreeMap.
     */
    public final String[] getFavoriteNames() {
        // auto load
        //noinspection rawtypes
        if (((TreeMap) favorites).size() == 0)
            loadFavorites();
        // get list
        Set<String> keys = ((TreeMap<String,String>)favorites).keySet();
        return keys.toArray(new String[0]);
    }

    public final Cursor queryHistory(String group) {
        try {
            // like '%%' matches any non-null search_string, so rows whose string is null are left
            // out. Rows come newest first by _id, and null is returned if the query throws, so
            // callers must check.
            return getDatabase().query("search_history", new String[]{"_id", "search_string"}, "group_id = ? and " + "search_string" + " like '%%'", new String[]{group}, // selectionArgs
                    null, // groupBy
                    null, // having
                    "_id DESC");  // sortBy
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Can't load history for group " + group, e);
            return null;
        }
    }

    /**
     * Index i here is the path for index i of getFavoriteNames.
     */
    public final String[] getFavoritePaths() {
        // auto load
        //noinspection rawtypes
        if (((TreeMap) favorites).size() == 0)
            loadFavorites();
        // get list
        Collection<String> values = ((TreeMap<String,String>)favorites).values();
        return values.toArray(new String[0]);
    }


    public final void putFavorite(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        try {
            // put or replace
            if (((TreeMap)favorites).containsKey(name) || getDatabase().insert("explorer_favs", null, values) == -1) {
                getDatabase().update("explorer_favs", values, "name = ?", new String[]{name});
            }
        } catch (Exception e) {
            Log.w("3c.db", "Failed to store fav", e);
        }

        ((TreeMap<String,String>)favorites).put(name, path);
    }

    public final void loadFavorites() {
        // try loading from DB
        Cursor favs = null;
        try {
            // All columns are read, and the loop below takes column 0 as the name and column 1 as
            // the path, so it depends on the table's column order.
            favs = getDatabase().query("explorer_favs", null, null, null, null, null, null);
        }
        catch (Exception e) {
            Log.e("3c.db", "Failed to load favs", e);
        }
        int count;
        // If the query threw, the map keeps its old contents; only a successful query clears and
        // refills it.
        if (favs != null) {
            //noinspection CheckResult
            favs.moveToFirst();
            count = favs.getCount();
            ((TreeMap)favorites).clear();
            for (int i=0; i<count; i++) {
                ((TreeMap<String,String>)favorites).put(favs.getString(0), favs.getString(1));
                //noinspection CheckResult
                favs.moveToNext();
            }
            favs.close();
        }
        // get default if required
        //noinspection rawtypes
        if (((TreeMap) favorites).size() == 0) {
            // A rooted device gets a single / entry, and any other device gets /system and
            // /vendor.
            if (lib3c_root.rooted)
                putFavorite("Root", "/");
            else {
                putFavorite("System", "/system");
                putFavorite("Vendor", "/vendor");
            }

            // collect paths already registered as SD links
            BatteryStore storeDB = new BatteryStore(context, new LibraryDatabaseSpec(0));
            Cursor links = storeDB.getDatabase().query("sd_links", null, null, null, null, null, "path");
            ArrayList<String[]> known = new ArrayList<>();
            if (links != null) {
                if (links.moveToFirst()) {
                    do {
                        known.add(new String[]{
                                links.getString(links.getColumnIndex("path")),
                                links.getString(links.getColumnIndex("destination"))});
                    }
                    while (links.moveToNext());
                }
                links.close();
            }
            storeDB.close2();

            // convert paths
            count = known.size();
            ArrayList<String> paths = new ArrayList<>();
            for (int i=0; i<count; i++) {
                paths.add(known.get(i)[0]);
            }

            // find SD card paths
            ArrayList<String> sdcards = new ArrayList<>();
            ArrayList<String> accessible = new ArrayList<>();
            ArrayList<String> unwritable = new ArrayList<>();
            Context applicationContext = context.getApplicationContext();
            sdcards.clear();
            sdcards.addAll(Arrays.asList(TempFiles.getStoragePaths(applicationContext, false)));
            if (sdcards.size() == 0) {
                // fall back to the roots of the app's external files dirs
                for (File file : applicationContext.getExternalFilesDirs("")) {
                    if (file != null) {
                        // Trims a per-app files dir to its volume root, e.g.
                        // /storage/emulated/0/Android/data/<package>/files becomes
                        // /storage/emulated/0.
                        sdcards.add(file.getPath()
                                .replace("/Android/data/" + applicationContext.getPackageName() + "/files", ""));
                    }
                }
            }
            for (String sdcard : (String[])sdcards.toArray(new String[0])) {
                File file = new File(sdcard);
                // Volumes whose path already appears as an sd_links path are skipped.
                if (!paths.contains(file.getPath())) {
                    // The name uses the last path segment, so /storage/1234-ABCD gives
                    // SD:1234-ABCD. An existing entry with the same name or the same path blocks
                    // it.
                    String fav = "SD:" + file.getName();
                    if (!((TreeMap) favorites).containsKey(fav) && !((TreeMap) favorites).containsValue(file.getPath())) {
                        putFavorite(fav, file.getPath());
                    }
                }
            }
        }
    }
}
