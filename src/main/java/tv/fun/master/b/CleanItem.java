/*
 * Pairs a package name with the cache files found for it; the file list starts as null, not empty.
 */
package tv.fun.master.b;

import java.util.List;

public final class CleanItem {
    /** Package name */
    String packageName;
    /** Cache files found for the package */
    List files;

    public CleanItem(String packageName) {
        this.packageName = packageName;
        this.files = null;
    }
}
