// Stand-in for the event transport database helpers: a query's cursor read by a function, then
// closed.
package app.support;

import android.database.Cursor;

public final class TransportDatabase {
    public static Object withCursor(Cursor cursor, Converter function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
