/*
 * Callback that gets back an opaque data object and whether the permissions were granted.
 */
package app.support;

/**
 * Receives the overall verdict of a permission request.
 */
public interface PermissionCallback {
    void onPermissionResult(Object data, boolean granted);
}
