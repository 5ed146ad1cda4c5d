/*
 * Runs a background scan of the device's storage volumes and keeps its results for later queries.
 * scan() either starts one ScanRunnable thread under mLock or attaches the callback to the scan
 * already running. The thread lists files from the volume roots with the classifiers from
 * getFileClassifier, stores the result in mListFileResult, resets the cached lists and then
 * notifies its callbacks. getBigFile and getEmptyDirs build their lists from that stored result on
 * the first call after a scan, and on later calls only prune entries whose paths have vanished.
 * getUploadDirs lists directories to a given depth under the same roots without running a scan.
 */
package tv.fun.master.scanner;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.scanner.StorageDiskUtils.StorageVol;
import tv.fun.master.scanner.classifier.BigFileClassifier;
import tv.fun.master.scanner.classifier.EmptyDirClassifier;
import tv.fun.master.scanner.classifier.SuffixClassifier;

/**
 * 单例模式，管理扫描
 */
public enum ScanManager {
    INSTANCE;

    static final String TAG = ScanManager.class.getSimpleName();

    /**
     * Cached empty-directory entries taken from the last scan; null means getEmptyDirs must
     * rebuild it, and the scan thread sets it to null after each scan.
     */
    private List mEmptyDirList; //空目录列表
    List mBigFileList;  //大文件列表

    /**
     * Set under mLock when a scan starts; scan() adds callbacks to it only while isScanning is
     * true.
     */
    private volatile ScanRunnable mScanRunnable;
    Object mLock;
    /**
     * Written under mLock but read in isScanning without the lock.
     */
    boolean mIsScanning;
    /**
     * Result of the latest finished scan, replaced whole by the scan thread; it starts as an empty
     * result so getScanFileResult has a value before any scan.
     */
    ListFileResult  mListFileResult;
    /**
     * Classifier list built once by getFileClassifier and reused by every later scan.
     */
    List mFileClassifier;

    ScanManager() {
        mLock = new Object();
        mListFileResult = new ListFileResult();
    }

    //先获取根目录下深度为N的目录列表
    public final ArrayList getUploadDirs(int maxLayer) {
        // The roots come from the cached StorageDiskUtils list, so they are the same roots a scan
        // walks.
        StorageVol[] storageVols = StorageDiskUtils.getStorageVolumes(MasterApplication.getInstance());
        List rootList = new ArrayList();
        if (storageVols != null) {
            for (StorageVol sv : storageVols) {
                rootList.add(new File(sv.mPath));
                Log.i(TAG, "root: " + sv.mPath);
            }
        } else {
            Log.i(TAG, "roots == null");
        }

        Log.i(TAG, "getUploadDirs, list begin");
        // maxLayer goes straight to the lister; the log below counts a null result as size 0.
        ArrayList lastList = FileLister.listDirNLayer(rootList, maxLayer);
        Log.i(TAG, "getUploadDirs, list end, size: " + (lastList != null ? lastList.size() : 0));
        return  lastList;
    }

    public final List getBigFile() {
        // First call ever, or the first after a scan reset the cache: copy each found entry tagged
        // as a big file whose path still exists.
        if (mBigFileList == null) {
            mBigFileList = new ArrayList();
            ListFileResult result = getScanFileResult();
            if (result != null) {
                for (FileEntry entry : (List<FileEntry>) result.getFoundEntries()) {
                    List types = entry.getTypes();
                    if (types != null) {
                        for (int i = 0; i < types.size(); ++i) {
                            // 8: 大文件类型
                            if (EntityType.ENTITY_TYPE_BIG_FILE == ((Integer)types.get(i)).intValue()) {
                                if (new File(entry.getPath()).exists()) {
                                    mBigFileList.add(new FileEntry(entry));
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Cached list: drop entries whose files are gone since it was built; nothing new is
            // added until the next scan resets the list to null.
            List removeList = new ArrayList();
            for (FileEntry entry : (List<FileEntry>) mBigFileList) {
                if (!new File(entry.getPath()).exists()) {
                    removeList.add(new FileEntry(entry));
                }
            }
            mBigFileList.removeAll(removeList);
        }
        return mBigFileList;
    }

    public final List getEmptyDirs() {
        // Same build-then-prune scheme as getBigFile, keyed on the empty-directory type.
        if (mEmptyDirList == null) {
            mEmptyDirList = new ArrayList();
            ListFileResult result = getScanFileResult();
            if (result != null) {
                for (FileEntry entry : (List<FileEntry>) result.getFoundEntries()) {
                    List types = entry.getTypes();
                    if (types != null) {
                        for (int i = 0; i < types.size(); ++i) {
                            // 7: 空目录类型
                            if (EntityType.ENTITY_TYPE_EMPTY_DIR == ((Integer)types.get(i)).intValue()) {
                                if (new File(entry.getPath()).exists()) {
                                    mEmptyDirList.add(new FileEntry(entry));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            List removeList = new ArrayList();
            for (FileEntry entry : (List<FileEntry>) mEmptyDirList) {
                if (!new File(entry.getPath()).exists()) {
                    removeList.add(new FileEntry(entry));
                }
            }
            mEmptyDirList.removeAll(removeList);
        }
        return mEmptyDirList;
    }

    public final void scan(IScanResultCallback callback) {
        // The check and the start are one step under mLock, which the scan thread also holds
        // while it tells the start and clears the flag, so a callback is added either before that
        // scan's callbacks are told or to a new scan.
        synchronized (mLock) {
            if (isScanning() && mScanRunnable != null) {
                mScanRunnable.addCallback(callback);
            } else {
                mIsScanning = true;
                mScanRunnable = new ScanRunnable(this);
                mScanRunnable.addCallback(callback);
                new Thread(mScanRunnable).start();
            }
        }
    }

    public final boolean isScanning() {
        return mIsScanning;
    }

    public final ListFileResult getScanFileResult() {
        return mListFileResult;
    }

    /**
     * Empties the stored result's found entries and remaining dirs and the big-file list in place,
     * then drops the runnable reference; a thread already running keeps its own reference and
     * still writes its result.
     */
    public final void release() {
        if (mListFileResult != null) {
            mListFileResult.getFoundEntries().clear();
            mListFileResult.getRemainedDirs().clear();
        }
        if (mBigFileList != null) {
            mBigFileList.clear();
        }
        mScanRunnable = null;
    }

    /**
     * Synchronized on the enum instance, not on mLock. Builds the list once, in this order: APK by
     * suffix, empty directory, big file.
     */
    final synchronized List getFileClassifier() {
        if (mFileClassifier == null) {
            mFileClassifier = new ArrayList();
            // 3: 安装包类型
            SuffixClassifier appClassifier = new SuffixClassifier(EntityType.ENTITY_TYPE_APK, Arrays.asList(DefaultSuffix.INSTALLABLE));
            mFileClassifier.add(appClassifier);
            EmptyDirClassifier emptyDirClassifier = new EmptyDirClassifier(EntityType.ENTITY_TYPE_EMPTY_DIR);
            mFileClassifier.add(emptyDirClassifier);
            // 10 MB
            final long BIG_FILE_SIZE = 10485760L;
            BigFileClassifier bigFileClassifier = new BigFileClassifier(EntityType.ENTITY_TYPE_BIG_FILE, BIG_FILE_SIZE);
            mFileClassifier.add(bigFileClassifier);
        }
        return mFileClassifier;
    }

    /**
     * Body of one scan thread; calls to scan() made while this scan runs share this runnable and
     * add to its callbacks.
     */
    static class ScanRunnable implements  Runnable {

        private List callbacks;
        final ScanManager scanManager;

        ScanRunnable(ScanManager manager) {
            this.scanManager = manager;
            callbacks = new ArrayList();
        }
        /**
         * Null callbacks are dropped. The list is a plain ArrayList, so callers add only under
         * the manager's mLock, which run() holds while it walks the list for the start.
         */
        public  void addCallback(IScanResultCallback callback) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }

        public void clearCallbacks() {
            if (callbacks != null) {
                callbacks.clear();
            }
        }

        @Override
        public void run() {
            // Start notices go out under mLock, so no scan() call can add to the list
            // mid-iteration.
            synchronized (scanManager.mLock) {
                for (Iterator it = callbacks.iterator(); it.hasNext();) {
                    ((IScanResultCallback)it.next()).onScanStart();
                }
            }

            StorageVol[] storageVols = StorageDiskUtils.getStorageVolumes(MasterApplication.getInstance());
            List rootList = new ArrayList();
            if (storageVols != null) {

                for (StorageVol sv : storageVols) {
                    rootList.add(new File(sv.mPath));
                    Log.i(ScanManager.TAG, "root: " + sv.mPath);
                }
            } else {
                Log.i(ScanManager.TAG, "roots == null");
            }

            FileLister lister = new FileLister(rootList , scanManager.getFileClassifier(), 20, false);
            // Both ScanSettings flags, ignoreHidden and ignoreDirectoryContainsDotNoMedia, are off
            // for this scan.
            ScanSettings settings = new ScanSettings(false, false);
            lister.setScanSettings(settings);

            Log.i(ScanManager.TAG, "scan, list begin");
            ListFileResult listResult = lister.listFileNLayer();
            Log.i(ScanManager.TAG, "scan, list end, size: " + (listResult != null ? listResult.getFoundEntries().size() : 0));
            // The new result is stored before the caches are reset, so a getBigFile call after the
            // reset rebuilds from this scan.
            scanManager.mListFileResult = listResult;

            scanManager.mBigFileList = null;
            scanManager.mEmptyDirList = null;
            // Clearing the flag under mLock pairs with scan(): from here a new call starts a fresh
            // runnable instead of adding to this one, so the list below no longer grows.
            synchronized (scanManager.mLock) {
                scanManager.mIsScanning = false;
            }

            // Finish notices run on the scan thread outside mLock, and the list is emptied
            // afterwards.
            for (Iterator it = callbacks.iterator(); it.hasNext();) {
                ((IScanResultCallback)it.next()).onScanFinished();
            }
            clearCallbacks();
        }
    }
}
