package app.support;

/**
 * Type of AppState.appTask; no member of it is used.
 */
public class AppTask {
}
