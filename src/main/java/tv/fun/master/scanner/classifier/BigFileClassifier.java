/*
 * Accepts non-directory entries whose size reaches a threshold and tags them with the category
 * number given to the constructor.
 */
package tv.fun.master.scanner.classifier;

import tv.fun.master.scanner.FileEntry;

public class BigFileClassifier extends BaseClassifier {

    private long mSizeThreshold;
    public BigFileClassifier(int type, long sizeThreshold) {
        super(type);
        mSizeThreshold = sizeThreshold;
    }
    @Override
    public boolean accept(FileEntry entry) {
        // The bound is inclusive, so a threshold of 100 accepts a 100-byte file.
        return entry != null && !entry.isDirectory() && entry.getSize() >= mSizeThreshold;
    }
}
