// Stand-in for kotlin's Sequence.toList: the items of a sequence in a new list.
package app.support;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CollectionsUtil {
    public static List toList(ItemIterable items) {
        // This always returns a new, changeable ArrayList, whereas Kotlin gives a read-only empty
        // or one-item list for 0 or 1 items.
        ArrayList list = new ArrayList();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
