/*
 * Plain data holder, filled by MigrateTask.readRecord and shown by the migrate list.
 */
package app.support;

/**
 * One battery history file offered for migration: its tag (the node id, null for the shared
 * file), its row count and the time range of its rows (ms, 0 when empty).
 */
public final class MigrationRecord {
    public String name;
    public int records;
    public long oldest;
    public long newest;
}
