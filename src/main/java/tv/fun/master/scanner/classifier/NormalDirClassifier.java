/*
 * Accepts every directory entry whatever it contains, and rejects null entries instead of
 * throwing.
 */
package tv.fun.master.scanner.classifier;

import tv.fun.master.scanner.FileEntry;

public class NormalDirClassifier extends BaseClassifier {
    public NormalDirClassifier(int type) {
        super(type);
    }

    @Override
    public boolean accept(FileEntry entry) {
        return entry != null && entry.isDirectory();
    }
}
