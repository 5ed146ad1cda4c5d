/*
 * Describes one scanned file or directory: its path, name, lower-case suffix, size, child count
 * and the types assigned by classifiers. Entries come from native listing through the field
 * constructor or from a java.io.File. They stay untyped, with null types, until calculateFileTypes
 * runs. Equality compares the full path only.
 */
package tv.fun.master.scanner;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import tv.fun.master.scanner.classifier.IFileClassifier;

public final class FileEntry {
    private String mParentPath;
    private String mName;
    private String mSuffix;
    private boolean mIsDirectory;
    private long mSize;
    private String mPath;
    private int mChildren;
    /**
     * Null until calculateFileTypes runs; after that, the type codes of the accepting classifiers,
     * in classifier order.
     */
    private List mTypes;

    public FileEntry(String path, String name, String suffix, boolean isDirectory, long size, int children) {
        this.mParentPath = path;
        this.mName = name;
        // Directories get an empty suffix. The full path joins parent and name with the separator,
        // so /sdcard and a.apk give /sdcard/a.apk.
        this.mSuffix = isDirectory ? "" : suffix.toLowerCase();
        this.mIsDirectory = isDirectory;
        this.mSize = size;
        this.mChildren = children;
        StringBuilder builder = new StringBuilder();
        builder.append(path).append(File.separator).append(name);
        this.mPath = builder.toString();
    }

    public FileEntry(File file, boolean isDirectory) {
        this.reset(file, isDirectory);
    }

    private void reset(File file, boolean isDirectory) {
        this.mParentPath = file.getParent();
        this.mPath = file.getAbsolutePath();
        this.mName = file.getName();
        this.mSuffix = "";
        if (file.exists()) {
            this.mIsDirectory = isDirectory;
            this.mSize = file.length();
            int lastDotIndex;
            // The suffix keeps the dot, so Movie.MP4 gives .mp4; a name with no dot keeps an empty
            // suffix.
            if (!this.mIsDirectory && (lastDotIndex = this.mName.lastIndexOf(".")) != -1) {
                this.mSuffix = this.mName.substring(lastDotIndex).toLowerCase(Locale.getDefault());
            }

            // Child count is -1 for files. For directories it is the number of names listed, or 0
            // when listing fails.
            int nFiles = -1;
            if (this.mIsDirectory) {
                if (file.list() != null) {
                    nFiles = file.list().length;
                } else {
                    nFiles = 0;
                }
            }

            this.mChildren = nFiles;
        } else {
            // A missing file keeps the default size 0 and directory flag false, so it is treated
            // as a file with child count -1.
            int lastDotIndex = this.mName.lastIndexOf(".");
            if (lastDotIndex != -1) {
                this.mSuffix = this.mName.substring(lastDotIndex).toLowerCase(Locale.getDefault());
            }

            this.mChildren = -1;
        }

    }

    public FileEntry(FileEntry another) {
        this.mPath = another.mPath;
        this.mName = another.mName;
        this.mIsDirectory = another.mIsDirectory;
        this.mChildren = another.mChildren;
        this.mSize = another.mSize;
        // The type list is shared with the source entry, not copied.
        this.mTypes = another.mTypes;
    }

    public final void calculateFileTypes(List classifiers, boolean mutex) {
        this.mTypes = getFileTypes(classifiers, this, mutex);
    }

    private List getFileTypes(List enableClassifiers, FileEntry fileEntry, boolean mutex) {
        // With mutex set, the first accepting classifier ends the loop, so the list holds at most
        // one type; no match yields an empty list.
        LinkedList entryTypes = new LinkedList();
        int size = enableClassifiers.size();

        for (int i = 0; i < size; ++i) {
            if (((IFileClassifier) enableClassifiers.get(i)).accept(fileEntry)) {
                entryTypes.add(((IFileClassifier) enableClassifiers.get(i)).getType());
                if (mutex) {
                    break;
                }
            }
        }
        return entryTypes;
    }

    public final String getParentPath() {
        return this.mParentPath;
    }

    public final String getPath() {
        return this.mPath;
    }

    public final String getName() {
        return this.mName;
    }

    public final String getSuffix() {
        return this.mSuffix;
    }

    public final boolean isDirectory() {
        return this.mIsDirectory;
    }

    public final long getSize() {
        return this.mSize;
    }

    public final int getChildrenCount() {
        return this.mChildren;
    }

    /**
     * A directory whose listing failed also has child count 0, so it counts as empty.
     */
    public final boolean isEmptyDir() {
        return this.isDirectory() && this.mChildren == 0;
    }

    public final List getTypes() {
        return this.mTypes;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("this.mPath: ").append(this.mPath).append(", this.mName: ").append(this.mName).append(", this.mSize: ").append(this.mSize);
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        return ((FileEntry) o).getPath().equals(this.mPath);
    }
}
