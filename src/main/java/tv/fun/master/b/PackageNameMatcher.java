/*
 * Predicate that matches objects equal to one package name; removeApp uses it to drop that name
 * from the app list.
 */
package tv.fun.master.b;

import tv.fun.master.util.Predicate;

// 包名匹配
final class PackageNameMatcher implements Predicate {

    final String packageName;

    @Override
    public final boolean test(Object obj) {
        return packageName.equals((String) obj);
    }

    PackageNameMatcher(String packageName) {
        this.packageName = packageName;
    }
}
