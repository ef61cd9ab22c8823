/*
 * Holds the adapter, activity and file record from the confirmation prompt, and turns a positive
 * answer into a SupportReportTask that loads the record's rows into the watch the adapter keeps as
 * its local node.
 */
package app.support;

import ccc71.bw.activities.battery_migrate;

/**
 * Answer to the migration confirmation: yes copies the rows of the record's file into the history
 * of the adapter's local watch (SupportReportTask mode 0), which then lists the files again.
 */
public final class MigrateClickListener implements Callback {
    public final HistoryMigrateAdapter adapter;
    public final battery_migrate activity;
    public final MigrationRecord item;
    public final int kind;

    public MigrateClickListener(HistoryMigrateAdapter adapter, battery_migrate activity, MigrationRecord item, int kind) {
        this.adapter = adapter;
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onResult(boolean yes) {
        // A "no" answer, or an activity that is finishing, does nothing.
        if (yes && !activity.isFinishing()) {
            // The MigrationTarget wraps the adapter's localNode, which MigrateTask set from the
            // first connected watch.
            new SupportReportTask(new MigrationTarget(adapter.localNode), activity, activity, item).execute();
        }
    }
}
