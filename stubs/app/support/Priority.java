// Stand-in for the event transport priority.
package app.support;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
