package tv.fun.master.b;

import tv.fun.master.util.Predicate;

// 包名匹配
final class PackageNameMatcher implements Predicate {

    final String packageName;

    /**
     * The byte argument is ignored, and this constructor only passes the name on.
     */
    PackageNameMatcher(String s, byte byte0) {
        this(s);
    }

    @Override
    public final boolean test(Object obj) {
        // Throws a ClassCastException if the element is not a String.
        return packageName.equals((String) obj);
    }

    private PackageNameMatcher(String s) {
        packageName = s;
    }
}
