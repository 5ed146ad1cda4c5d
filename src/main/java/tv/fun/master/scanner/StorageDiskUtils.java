/*
 * Finds the storage volumes the scanner works on and maps paths between absolute form and paths
 * relative to a volume root. getStorageVolumes asks StorageManager once and keeps only internal
 * volumes with a positive size. It stores them with a trailing slash in the static sStorageVols
 * and returns that same array on later calls. The path helpers read that cached list through
 * MasterApplication's context, so they all rely on the trailing-slash form of mPath.
 */
package tv.fun.master.scanner;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.FileUtils;

public class StorageDiskUtils {
    public static final String TAG = "FileUtils";

    /**
     * Filled by the first successful getStorageVolumes call and never reset, so volumes mounted
     * later are not seen.
     */
    private static StorageVol[] sStorageVols;

    /**
     * Get all available storage volumes
     */
    public static StorageVol[] getStorageVolumes(Context context) {

        if (sStorageVols == null){
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                String[] volumes = storageManager.getVolumePaths();
                ArrayList volumeArray = new ArrayList();
                File primaryStorageDir = Environment.getExternalStorageDirectory();
                boolean isRemovable = Environment.isExternalStorageRemovable();

                for (int i = 0; i < volumes.length; i++) {
                    int type;
                    String adjVol = volumes[i];
                    // Any path containing "usb", in any letter case, is skipped outright.
                    int index = adjVol.toLowerCase(Locale.getDefault()).indexOf("usb");
                    if (index != -1) {
                        continue;
                    }
                    // A volume counts as external when it is the primary storage and that storage
                    // is removable, or when it is not the primary and the primary is fixed; all
                    // others are internal. Example: with a fixed primary, only the primary path
                    // becomes internal.
                    if ((isRemovable && TextUtils.equals(primaryStorageDir.getAbsolutePath(), adjVol))
                            || (!isRemovable && !TextUtils.equals(primaryStorageDir.getAbsolutePath(), adjVol))) {
                        try {
                            // Mount state is read only for external volumes; an unmounted one, or
                            // one whose query throws, is skipped.
                            String volState = storageManager.getVolumeState(adjVol);
                            if (!Environment.MEDIA_MOUNTED.equals(volState)) {
                                continue;
                            }
                            type = StorageVol.TYPE_EXTERNAL;
                        } catch (Exception e) {
                            Log.d(TAG, "failed to get mount state for " + adjVol);
                            continue;
                        }
                    } else {
                        type = StorageVol.TYPE_INTERNAL;
                    }
                    // only internal volumes with a non-zero size are kept
                    if (type != StorageVol.TYPE_INTERNAL) {
                        continue;
                    }
                    long totalSize = FileUtils.getStorageTotalSize(adjVol);
                    if (totalSize <= 0) {
                        continue;
                    }
                    // The trailing slash lets callers match by prefix, so "/v/" matches "/v/a" but
                    // not "/v2/a".
                    if (!adjVol.endsWith("/")) {
                        adjVol = adjVol + "/";
                    }
                    volumeArray.add(new StorageVol(StorageVol.TYPE_INTERNAL, adjVol));
                }

                // sort
                Collections.sort(volumeArray, new Comparator<StorageVol>() {
                    @Override
                    public int compare(StorageVol lhs, StorageVol rhs) {
                        return lhs.mType < rhs.mType ? -1 : 1;
                    }
                });
                // toArray fills the presized array, so sStorageVols holds the kept volumes in list
                // order.
                sStorageVols = new StorageVol[volumeArray.size()];
                sStorageVols = (StorageVol[]) volumeArray.toArray(sStorageVols);

            } catch (Exception e) {
                // If listing volumes throws, the single default external storage dir is used as
                // the only volume; with none mounted there is no volume.
                String fakeVolume = null;
                File storageDir = FileUtils.getExternalStorageDir();
                if (storageDir != null) {
                    fakeVolume = storageDir.getAbsolutePath();
                }
                if (fakeVolume == null) {
                    // This empty array is returned without being cached, so the next call queries
                    // StorageManager again.
                    return new StorageVol[0];
                }
                if (!fakeVolume.endsWith("/")) {
                    fakeVolume = fakeVolume + "/";
                }
                sStorageVols = new StorageVol[1];
                sStorageVols[0] = new StorageVol(StorageVol.TYPE_INTERNAL, fakeVolume);
            }
        }
        return sStorageVols;
    }

    /**
     * path in the storage volumes
     */
    public static boolean isPathInStorageVolume(String path) {

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            path = file.getAbsolutePath();
            // Appending "/" lets a volume root itself match: "/v" becomes "/v/" and matches volume
            // "/v/", while "/v2/" does not.
            path = path + "/";
            StorageVol[] storageVols = getStorageVolumes(MasterApplication.getInstance().getApplicationContext());

            // True for the first volume root that is a prefix; an empty path or no volumes gives
            // false.
            for (StorageVol sv : storageVols) {
                if (path.startsWith(sv.mPath)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isSDCardRootPath(String path) {

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            path = file.getAbsolutePath();
            // The filesystem root keeps its single slash, so it can equal a volume stored as "/".
            if (!path.equals("/")) {
                path = path + "/";
            }
            StorageVol[] storageVols = getStorageVolumes(MasterApplication.getInstance().getApplicationContext());

            for (StorageVol sv : storageVols) {
                if (TextUtils.equals(path, sv.mPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getVolPath(String path) {
        String sv = null;
        if (path != null) {
            // With the slash added, "/v" and "/v/a" both fall under volume "/v/", and the result
            // drops the trailing slash, giving "/v". Null when path is null or lies under no
            // volume.
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            StorageVol[] storageVols = getStorageVolumes(MasterApplication.getInstance());
            for (StorageVol elem : storageVols) {
                if (path.startsWith(elem.mPath)) {
                    sv = elem.mPath;
                    if (sv.endsWith("/")) {
                        sv = sv.substring(0, sv.length() - 1);
                    }
                    break;
                }
            }
        }
        return sv;
    }

    public static String getRelativePath(String totalPath) {
        String relativePath = null;
        if (!TextUtils.isEmpty(totalPath)) {
            relativePath = totalPath;
            StorageVol[] storageVols = getStorageVolumes(MasterApplication.getInstance());
            // Volumes are tried in order. An exact root match gives "", a path under the root
            // gives the rest, and a path that is a prefix of the root (such as "/v" for "/v/")
            // gives "" while the loop goes on; with no match the input is kept. Example: "/v/a/b"
            // with volume "/v/" gives "a/b".
            for (StorageVol elem : storageVols) {
                if (TextUtils.equals(elem.mPath, totalPath)) {

                    relativePath = "";
                    break;
                } else {
                    if (totalPath.startsWith(elem.mPath)) {

                        relativePath = totalPath.substring(elem.mPath.length());
                        break;
                    } else if (elem.mPath.startsWith(totalPath)) {
                        relativePath = "";
                    }
                }
            }
            // The leading slash is stripped last, so an unmatched "/x/y" comes back as "x/y".
            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1);
            }
        }
        return relativePath;
    }

    public static List getFileByRelativePath(String relativePath){
        List resultList;
        // Empty input yields null, not an empty list; otherwise the list holds one file per volume
        // on which the relative path exists.
        if (TextUtils.isEmpty(relativePath)) {
            resultList = null;
        } else {
            resultList = new ArrayList<>();
            StorageVol[] storageVols = getStorageVolumes(MasterApplication.getInstance());
            for (StorageVol elem : storageVols) {
                File file = new File(elem.mPath, relativePath);
                if (file.exists()) {
                    resultList.add(file);
                }
            }
        }
        return resultList;
    }

    //根据相对路径生成各存储卷上的绝对路径，相对路径在第一个空格或回车处截断
    public static List getAbsolutePathFromRelativePath(String dbPath){
        List absolutePaths = null;
        if (TextUtils.isEmpty(dbPath)) {
            absolutePaths = new ArrayList<>(0);
        }else {
            StorageVol[] storageVols = getStorageVolumes(MasterApplication.getInstance());

            List volList = new ArrayList<>();
            for(StorageVol elem : storageVols) {
                String absolutePath = elem.mPath;
                // mPath ends with "/", so cutting at its last slash leaves the root without it:
                // "/v/" becomes "/v".
                volList.add(absolutePath.substring(0, absolutePath.lastIndexOf("/")));
            }

            // The path is cut at the first space, then at the first carriage return: "/a/b c"
            // gives "/a/b".
            int spaceIndex = dbPath.indexOf(" ") < 0 ? dbPath.length() : dbPath.indexOf(" ");
            String beforeSpace = dbPath.substring(0, spaceIndex);
            int crIndex = beforeSpace.indexOf("\r") < 0 ? beforeSpace.length() : beforeSpace.indexOf("\r");
            String relativePath = beforeSpace.substring(0, crIndex);
            absolutePaths = new ArrayList<>();
            for(Iterator it = volList.iterator(); it.hasNext();) {
                String dir = (String) it.next();
                // Plain concatenation, so relativePath needs its own leading slash: "/v" + "/a/b"
                // gives "/v/a/b". One path is made per volume, whether it exists or not.
                String absolutePath = dir + relativePath;
                absolutePaths.add(absolutePath);
            }
        }
        return absolutePaths;
    }

    /**
     * One volume root; getStorageVolumes builds every instance with TYPE_INTERNAL and an mPath
     * ending in "/".
     */
    public static class StorageVol {

        public static final int TYPE_INTERNAL = 1;
        public static final int TYPE_EXTERNAL = 2;

        public int mType;
        public String mPath;

        public StorageVol(int type, String path) {
            mType = type;
            mPath = path;
        }
    }
}
