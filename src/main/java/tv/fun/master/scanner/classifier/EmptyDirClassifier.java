/*
 * Accepts entries that report themselves as empty directories, and rejects null entries instead of
 * throwing.
 */
package tv.fun.master.scanner.classifier;

import tv.fun.master.scanner.FileEntry;

public class EmptyDirClassifier extends BaseClassifier {
    public EmptyDirClassifier(int type) {
        super(type);
    }

    @Override
    public boolean accept(FileEntry entry) {
        return entry != null && entry.isEmptyDir();
    }
}
