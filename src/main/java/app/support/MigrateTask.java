/*
 * doInBackground builds one MigrationRecord per history database file into items and remembers the
 * chosen watch in localNode. onPostExecute then gives both to a new HistoryMigrateAdapter on the
 * main thread. The local watch's record is added first, and its file is skipped in the folder scan
 * so that it appears only once.
 */
package app.support;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.ListView;

import ccc71.bw.R;
import ccc71.bw.activities.battery_migrate;
import ccc71.bw.bw_application;

import com.google.android.gms.wearable.Node;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the battery history files of the app for battery_migrate: the connected watch's own file
 * first (the reference row), then the shared file and the files of other watches.
 */
public final class MigrateTask extends HueTask {
    public final battery_migrate activity;
    public final ArrayList<MigrationRecord> items = new ArrayList<>();
    public Node localNode;

    public MigrateTask(battery_migrate activity) {
        this.activity = activity;
    }

    @Override
    public final void doInBackground(Object[] params) {
        Set<Node> nodes = bw_application.getConnectedWatches(activity.getApplicationContext());
        // without a watch the files are only listed: there is nothing to load into
        if (!nodes.isEmpty()) {
            // The set gives no order, so with several watches connected any one of them may become
            // the local node.
            localNode = nodes.iterator().next();
            items.add(readRecord(localNode.getId()));
        }
        // lib3c_batteries.db is the shared file, lib3c_batteries_<node id>.db a watch's file
        File folder = activity.getDatabasePath("lib3c_batteries.db").getParentFile();
        // When the folder is missing or cannot be listed, only the local record, if there is one,
        // is returned.
        String[] files = folder != null ? folder.list() : null;
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (file.startsWith("lib3c_batteries") && file.endsWith(".db")) {
                // "lib3c_batteries_" is 16 characters and ".db" is 3, so "lib3c_batteries_abc.db"
                // gives the tag "abc"; the shared file gets the null tag.
                String tag = file.equals("lib3c_batteries.db") ? null : file.substring(16, file.length() - 3);
                // Without a local node every matching file is listed, including the shared one.
                if (localNode == null || !localNode.getId().equals(tag)) {
                    items.add(readRecord(tag));
                }
            }
        }
    }

    /**
     * Opens the file for the tag, counts its rows and reads the range of its timestamps; the
     * finally block closes the database even if a query throws.
     */
    public final MigrationRecord readRecord(String tag) {
        MigrationRecord record = new MigrationRecord();
        record.name = tag;
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(activity, tag);
        try {
            record.records = (int) DatabaseUtils.queryNumEntries(db.getDatabase(), "battery_history");
            Cursor cursor = db.getDatabase().rawQuery("select min(timestamp), max(timestamp) from battery_history", null);
            // On an empty table min and max are NULL and getLong reads them as 0, which gives the
            // 0 range noted on MigrationRecord.
            if (cursor.moveToFirst()) {
                record.oldest = cursor.getLong(0);
                record.newest = cursor.getLong(1);
            }
            cursor.close();
        } finally {
            db.close2();
        }
        return record;
    }

    @Override
    public final void onPostExecute(Object result) {
        // A finishing activity gets no adapter.
        if (activity.isFinishing()) {
            return;
        }
        HistoryMigrateAdapter adapter = new HistoryMigrateAdapter();
        adapter.items = items;
        adapter.context = activity;
        // The adapter holds the activity through a weak reference as well as through context.
        adapter.activityRef = new WeakReference<>(activity);
        adapter.localNode = localNode;
        ((ListView) activity.findViewById(R.id.lv_migrate)).setAdapter(adapter);
    }
}
