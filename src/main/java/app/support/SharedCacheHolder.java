/*
 * Lazily creates one AppContext for the process and returns that same instance on every later
 * call. Creation and reads happen under the singleton's lock, so concurrent first calls build only
 * one. The application context is preferred over the one passed in, and contexts passed by later
 * callers are ignored.
 */
package app.support;

import android.content.Context;

public final class SharedCacheHolder {

    public static final SharedCacheHolder INSTANCE = new SharedCacheHolder();

    public AppContext cache;

    public static AppContext getCache(final Context context) {

        final SharedCacheHolder holder = INSTANCE;
        synchronized (holder) {
            if (holder.cache == null) {
                final Context appContext;

                if (context.getApplicationContext() != null) {
                    appContext = context.getApplicationContext();
                } else {
                    // if app-context is not set, we use the context passed in
                    appContext = context;
                }
                holder.cache = new AppContext(appContext);
            }
            return holder.cache;
        }
    }
}
