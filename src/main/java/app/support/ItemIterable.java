/*
 * Declares a source that supplies a raw Iterator over its items.
 */
package app.support;

import java.util.Iterator;

public interface ItemIterable {
    Iterator iterator();
}
