/*
 * Lists files under given roots to a fixed depth and classifies each result. While sNative is set,
 * a native lister identified by an int handle from nativeInit walks each root, and the handle is
 * released after one listing; otherwise a recursive Java walk gathers files and empty directories.
 * Both paths then assign types through classifiers split into a directory group and a file group.
 * Scan settings reach the native lister only if setScanSettings is called before listFileNLayer.
 * The static listDirNLayer separately collects the relative paths of directories found a set
 * number of levels below each root.
 */
package tv.fun.master.scanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.fun.master.PackageWhitelist;
import tv.fun.master.scanner.classifier.IFileClassifier;

public class FileLister {
    private List mPath;
    private List mFileClassifier;
    private List mDirClassifier;
    private ScanSettings mScanSettings;
    int mDepth;
    /**
     * When set, each entry gets at most the type of the first matching classifier.
     */
    boolean mMutex;

    /**
     * Handle of the native lister; it is 0 before init and after destroy or a native listing.
     */
    private int mNativeFileLister = 0;

    private native int nativeInit();

    private native void nativeSetScanSettings(int handle, ScanSettings scanSettings);

    private native void nativeDestroy(int handle);

    private native Object nativeListFileNLayer(int handle, String parentDir, String name, int depth);

    private static boolean sNative = true;

    public FileLister(List path, List classifiers, int depth, boolean mutex) {
        this.mPath = path;
        this.mDepth = depth;
        this.mMutex = mutex;
        this.initClassifier(classifiers);

        if (sNative) {
            mNativeFileLister = nativeInit();
        }
    }

    private void initClassifier(List enableClassifiers) {
        // Classifiers are routed by type code: the two directory codes go to the directory group,
        // the other known codes go to the file group, and any other code is dropped. A group with
        // no classifiers stays null, and its entries stay untyped.
        if (enableClassifiers != null) {
            Iterator iterator = enableClassifiers.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    IFileClassifier classifier = (IFileClassifier) iterator.next();
                    switch (classifier.getType()) {
                        case EntityType.ENTITY_TYPE_DIR:
                        case EntityType.ENTITY_TYPE_EMPTY_DIR:
                            if (this.mDirClassifier == null) {
                                this.mDirClassifier = new ArrayList();
                            }

                            this.mDirClassifier.add(classifier);
                            break;
                        case EntityType.ENTITY_TYPE_AUDIO:
                        case EntityType.ENTITY_TYPE_VIDEO:
                        case EntityType.ENTITY_TYPE_IMAGE:
                        case EntityType.ENTITY_TYPE_APK:
                        case EntityType.ENTITY_TYPE_TEXT:
                        case EntityType.ENTITY_TYPE_COMPRESS:
                        case EntityType.ENTITY_TYPE_BIG_FILE:
                            if (this.mFileClassifier == null) {
                                this.mFileClassifier = new ArrayList();
                            }

                            this.mFileClassifier.add(classifier);
                    }
                }

                return;
            }
        }
    }

    public void setScanSettings(ScanSettings scanSettings) {
        mScanSettings = scanSettings;
        if (scanSettings != null && sNative) {
            nativeSetScanSettings(mNativeFileLister, scanSettings);
        }
    }

    public void destroy() {
        if (sNative) {
            nativeDestroy(mNativeFileLister);
            mNativeFileLister = 0;
        }
    }

    public ListFileResult listFileNLayer() {
        ListFileResult listFileResult;
        if (this.mPath == null) {
            listFileResult = null;
        } else {
            listFileResult = new ListFileResult();
            FileEntry fileEntry;
            if (sNative) {
                File file;
                for (Iterator itr = mPath.iterator(); itr.hasNext();) {
                    file = (File)itr.next();
                    // Each root is split into parent and name for the native call; a null result
                    // for a root adds nothing.
                    ListFileResult nativeResult = (ListFileResult)nativeListFileNLayer(mNativeFileLister, file.getParent(), file.getName(), mDepth);
                    if(nativeResult != null) {
                        listFileResult.addResult(nativeResult);
                    }
                }

                // The native handle is released once every root is listed, and forgotten as in
                // destroy. Classification below works only on Java FileEntry objects.
                nativeDestroy(mNativeFileLister);
                mNativeFileLister = 0;
                for (Iterator itr = listFileResult.getFoundEntries().iterator(); itr.hasNext(); ) {
                    fileEntry = (FileEntry) itr.next();
                    // Directories get only directory classifiers, and files only file classifiers.
                    if(fileEntry.isDirectory()) {
                        if(mDirClassifier != null) {
                            fileEntry.calculateFileTypes(mDirClassifier, mMutex);
                        }
                    } else {
                        if(mFileClassifier != null) {
                            fileEntry.calculateFileTypes(mFileClassifier, mMutex);
                        }
                    }
                }
            } else {
                ArrayList fileTocalc = new ArrayList();
                Iterator iterator = this.mPath.iterator();
                while (iterator.hasNext()) {
                    File root = (File) iterator.next();
                    this.listFileNLayer(root, this.mDepth, fileTocalc);
                }

                iterator = fileTocalc.iterator();

                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    // Each collected File becomes an entry typed by its group; the only
                    // directories collected here are empty ones.
                    if (file.isDirectory()) {
                        fileEntry = new FileEntry(file, true);
                        if (this.mDirClassifier != null) {
                            fileEntry.calculateFileTypes(this.mDirClassifier, this.mMutex);
                        }
                    } else {
                        fileEntry = new FileEntry(file, false);
                        if (this.mFileClassifier != null) {
                            fileEntry.calculateFileTypes(this.mFileClassifier, this.mMutex);
                        }
                    }

                    listFileResult.addEntry(fileEntry);
                }
            }
        }

        return listFileResult;
    }

    private void listFileNLayer(File path, int depth, List files) {
        // A non-directory path is added itself. In a directory, each file child is added, and a
        // subdirectory is entered only while depth is above 0; otherwise it is skipped. An empty
        // directory is added itself, and one whose listing returns null adds nothing. For example,
        // with depth 1 from /a, /a/b/c.txt is added but /a/b/d/e.txt is not, because /a/b/d is
        // reached with depth 0.
        if (!path.isDirectory()) {
            files.add(path);
        } else {
            File[] sublist = path.listFiles();
            if (sublist != null && sublist.length > 0) {
                int count = sublist.length;

                for (int i = 0; i < count; ++i) {
                    File child = sublist[i];
                    if (child.isDirectory()) {
                        if (depth > 0) {
                            this.listFileNLayer(child, depth - 1, files);
                        }
                    } else {
                        files.add(child);
                    }
                }
            } else if (sublist != null) {
                files.add(path);
            }
        }

    }

    public static ArrayList listDirNLayer(List paths, int layers) {
        // Returns null for a null or empty root list, or for a layer count of 0 or less.
        if (paths != null && !paths.isEmpty() && layers > 0) {
            ArrayList fileTocalc = new ArrayList();
            Iterator iterator = paths.iterator();
            while (iterator.hasNext()) {
                File root = (File) iterator.next();
                listDirNLayer(root, layers, fileTocalc);
            }
            return fileTocalc;
        } else {
            return null;
        }
    }

    private static ArrayList listDirNLayer(File path, int depth, ArrayList files) {
        // Depth counts down from the layer count, and a directory reached at depth 0 is added as a
        // relative path from StorageDiskUtils. For example, with 2 layers from /sdcard,
        // /sdcard/x/y is added, and an empty /sdcard/z is added at depth 1. Files are never added.
        if (path != null && path.isDirectory() && depth >= 0) {
            // A directory whose name PackageWhitelist reports in storageDirectories is left out
            // with its whole subtree, even when it is the root.
            if (PackageWhitelist.containsPackage(PackageWhitelist.storageDirectories, path.getName())) {
                // Setting files to null changes only this call's local and its return value;
                // callers ignore the return value, so earlier additions stay.
                files = null;
            } else if (depth == 0) {
                files.add(StorageDiskUtils.getRelativePath(path.getAbsolutePath()));
            } else {
                File[] sublist = path.listFiles();
                if (sublist != null && sublist.length > 0) {
                    int count = sublist.length;

                    for (int i = 0; i < count; ++i) {
                        File child = sublist[i];
                        if (child.isDirectory()) {
                            listDirNLayer(child, depth - 1, files);
                        }
                    }
                } else if (sublist != null && depth > 0) {
                    files.add(StorageDiskUtils.getRelativePath(path.getAbsolutePath()));
                }
            }
        } else {
            files = null;
        }

        return files;
    }

}
