/*
 * Holds the groups CleanTask works on. Null or empty groups are skipped, and undeletableDirs is
 * written back after cleaning empty directories.
 */
package tv.fun.master.b;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CleanRequest {
    List     installedPackages;
    List     cacheItems;
    Set      residueDirs;
    ArrayList uselessApks;
    HashSet emptyDirs;
    HashSet undeletableDirs;
}
