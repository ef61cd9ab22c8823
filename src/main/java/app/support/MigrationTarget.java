/*
 * Wraps the target Node that SupportReportTask receives from MigrateClickListener.
 */
package app.support;

import com.google.android.gms.wearable.Node;

/**
 * The watch whose history file receives the migrated rows.
 */
public final class MigrationTarget {
    public final Node item;

    public MigrationTarget(Node item) {
        this.item = item;
    }
}
