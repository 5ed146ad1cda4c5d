/*
 * Accepts files whose suffix is in a set copied from the constructor's list; directories and null
 * entries are never accepted.
 */
package tv.fun.master.scanner.classifier;

import java.util.HashSet;
import java.util.List;

import tv.fun.master.scanner.FileEntry;

public class SuffixClassifier extends BaseClassifier {

    private HashSet mSuffixes = new HashSet();

    public SuffixClassifier(int type, List suffixList) {
        super(type);
        // The set collapses duplicate suffixes, and matching is exact equality against getSuffix,
        // so the list must use the same form that method returns.
        mSuffixes.addAll(suffixList);
    }

    @Override
    public boolean accept(FileEntry entry) {
        return entry != null && !entry.isDirectory() && mSuffixes.contains(entry.getSuffix());
    }
}
