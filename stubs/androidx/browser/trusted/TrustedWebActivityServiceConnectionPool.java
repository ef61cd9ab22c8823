// Stand-in for androidx.browser's TrustedWebActivityServiceConnectionPool: the connections to
// trusted web activity services, one per origin. a drops the connection of an origin once it
// failed or closed.
package androidx.browser.trusted;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class TrustedWebActivityServiceConnectionPool {
    private final Map<Uri, Object> connections = new HashMap<>();

    public static void a(TrustedWebActivityServiceConnectionPool pool, Uri origin) {
        synchronized (pool.connections) {
            pool.connections.remove(origin);
        }
    }
}
