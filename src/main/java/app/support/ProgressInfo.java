/*
 * Holds the fixed description of one running task together with the progress fields shown for it.
 * The final fields are set once by the constructor, and time records the moment of construction.
 * message, message2 and progress stay mutable so they can be updated later.
 */
package app.support;

import java.util.Date;

/**
 * What the progress notification and the progress screen show of a running AsyncTaskBase.
 */
public final class ProgressInfo {
    public final AsyncTaskBase task;
    public final String title;
    public final int icon;
    public final boolean cancellable;
    public final boolean indeterminate;
    // start time of the task
    public final Date time = new Date();
    // overall step, e.g. "2 / 5"
    public String message;
    // current operation, e.g. a file name
    public String message2;
    // percentage 0-100
    public int progress = 0;

    public ProgressInfo(AsyncTaskBase task, String title, int icon, boolean cancellable, boolean indeterminate) {
        this.task = task;
        this.title = title;
        this.icon = icon;
        this.cancellable = cancellable;
        this.indeterminate = indeterminate;
    }
}
