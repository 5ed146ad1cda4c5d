/*
 * Abstract base that stores the category number given at construction and returns it from getType,
 * leaving acceptance to subclasses.
 */
package tv.fun.master.scanner.classifier;

import tv.fun.master.scanner.FileEntry;

public abstract class BaseClassifier implements IFileClassifier {

    private int mType;

    public BaseClassifier(int type) { mType = type; }

    @Override
    public int getType() { return mType; }

    @Override
    public abstract boolean accept(FileEntry entry);
}
