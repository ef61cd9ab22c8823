package lib3c.ui.progress;

/**
 * The progress service of tasks started from an activity; the progress screen is told so
 * ("ccc71.progress.ui").
 */
public class lib3c_ui_progress_service extends lib3c_progress_service {
}
