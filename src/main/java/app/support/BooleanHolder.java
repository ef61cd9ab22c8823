/*
 * Serializable mutable boolean box whose text form is just the value.
 */
package app.support;

import java.io.Serializable;

public final class BooleanHolder implements Serializable {
    public boolean value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
