/*
 * A mutable slot; the job reads whatever context was last assigned.
 */
package app.support;

import android.content.Context;

/**
 * Holds the context a background job works with.
 */
public class ContextHolder {
    public Context context;
}
