/*
 * A one-method callback that takes an array of results and a success flag.
 */
package app.support;

/**
 * Receives the result of an URI access grant: the granted URIs, or null when refused.
 */
public interface ResultCallback {
    void onResult(Object[] results, boolean success);
}
