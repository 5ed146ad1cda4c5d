/*
 * Removes from a collection, in place, each element the predicate accepts.
 */
package tv.fun.master.util;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionUtil {
    public static void removeMatching(Collection collection, Predicate predicate) {
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            if (predicate.test(it.next())) {
                // Removing through the iterator keeps the iteration valid; the collection's
                // iterator must support remove.
                it.remove();
            }
        }
    }
}
