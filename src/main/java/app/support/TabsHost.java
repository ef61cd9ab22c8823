package app.support;

/**
 * Marks an activity that hosts its screens as tabs (TabbedActivity).
 */
public interface TabsHost {
}
