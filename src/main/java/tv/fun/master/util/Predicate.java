/*
 * Single-method test used by CollectionUtil.removeMatching on each element.
 */
package tv.fun.master.util;

public interface Predicate {
    boolean test(Object obj);
}
