package app.support;

/**
 * Type of AppState.appHandler; no member of it is used.
 */
public class AppHandler {
}
