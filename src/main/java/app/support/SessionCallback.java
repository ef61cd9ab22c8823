/*
 * Two-callback interface: onSession delivers a ResponseStatus, and onClose signals closing.
 */
package app.support;

public interface SessionCallback {
	void onSession(ResponseStatus status);
	void onClose();
}
