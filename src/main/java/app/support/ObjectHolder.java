/*
 * Serializable mutable box for any object; toString gives "null" while it is empty.
 */
package app.support;

import java.io.Serializable;

public final class ObjectHolder implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
