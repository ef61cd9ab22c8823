package app.support;

/**
 * Type of Lib3cUtils.sharedState; no member of it is used.
 */
public class SharedState {
}
