/*
 * Keeps the residue list, the rules mapping app packages to leftover folders, in memory and
 * answers lookups over it. refresh starts a load of the locally cached copy on the executor and,
 * on the calling thread, decides whether to upload the scanned directories; the load and the
 * upload run in parallel and can finish in either order. Both replace residueList and then call
 * buildFolderIndex, which maps each folder to the packages that use it for
 * getOtherPackagesForFolder. The lock field serializes access to the cache file, and state marks
 * an upload in progress.
 */
package tv.fun.master.b;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tv.fun.common.crypt.Funcrypt;
import tv.fun.master.MasterApplication;
import tv.fun.master.bean.AppClearInfo;
import tv.fun.master.util.CryptUtil;
import tv.fun.master.util.PrefsUtil;
import tv.fun.master.scanner.ScanManager;

public enum ResidueManager {
    INSTANCE;

    static final String TAG = ResidueManager.class.getSimpleName();

    /** State: 1 idle, 2 uploading */
    int state = 1;

    /** residue list */
    List residueList = Collections.synchronizedList(new ArrayList());

    /** residue data lock */
    Object lock = new Object();

    /** Folder to packages map */
    private HashMap folderToPackages;


    public final void refresh() {
        ResidueLoadTask residueLoadTask = new ResidueLoadTask(this);
        // The load runs on the executor, so the upload check below starts without waiting for the
        // cached data.
        MasterApplication.executor.execute(residueLoadTask);

        uploadUnsyncedDirs();
    }

    /**
     * Find new dirs and upload
     */
    public final void uploadUnsyncedDirs() {
        // get dirs to upload
        ArrayList scanDirs = ScanManager.INSTANCE.getUploadDirs(1);
        if (scanDirs == null) {
            return;
        }

        // get uploaded or saved dirs
        String uploadedDirsText = PrefsUtil.getString(MasterApplication.getInstance(), "dirs_uploaded");
        // With no stored directory text the checks are skipped and all directories are uploaded.
        if (!TextUtils.isEmpty(uploadedDirsText)) {
            String[] uploadedDirs = uploadedDirsText.split(",");
            if (uploadedDirs != null && uploadedDirs.length > 0) {
                HashSet uploaded = new HashSet(uploadedDirs.length);
                for (String dir : uploadedDirs) {
                    uploaded.add(dir);
                }

                // Looks for any scanned directory not in the stored comma-separated list from the
                // last upload.
                boolean found = false;
                Iterator iterator = scanDirs.iterator();
                while (iterator.hasNext()) {
                    String dir = (String)iterator.next();
                    if (!uploaded.contains(dir)) {
                        found = true;
                        break;
                    }
                }

                // An upload is skipped only when nothing is new and the last one is at most 3 days
                // old. With "a,b" stored a day ago, scanning [a, b] returns here, while scanning
                // [a, c] or the same list after 4 days uploads.
                if (!found) {
                    long lastUploaded = PrefsUtil.getLong(MasterApplication.getInstance(),
                            "dirs_uploaded_ts");

                    // 3 days
                    if (System.currentTimeMillis() - lastUploaded <= 259200000L) {
                        Log.i(TAG, "no need to download residue data from server.");
                        return;
                    }
                }
            }
        }

        // upload all dirs
        new ResidueUploadTask(this).executeOnExecutor(
                MasterApplication.executor, scanDirs);
    }

    /**
     * @return true while uploading
     */
    public final boolean isBusy() {
        return state == 2;
    }

    /**
     * @return true if residue directories have never been uploaded yet
     */
    public static boolean isNeverUploaded() {
        long lastUploaded = PrefsUtil.getLong(MasterApplication.getInstance(),
                "dirs_uploaded_ts");
        // A stored timestamp of 0 counts as never uploaded.
        return lastUploaded == 0;
    }

    /**
     * Get residue list
     *
     * @return copy of appClearInfo list or null
     */
    public final List getResidueList() {
        // Returns a new list, so callers can iterate while the loader or the upload task replaces
        // the contents.
        return residueList != null ? new ArrayList(residueList) : null;
    }

    /**
     * Find target paths for the given keywords
     *
     * @param keywords target to find
     * @param type type of scanning
     * @return target array or null
     */
    public final String[] findTargets(String keywords, int type) {
        try {
            if (residueList != null) {
                // Passes a snapshot of the list with the current time and the scan type; any
                // exception gives null, as does a null list.
                return Funcrypt.getTarget(keywords, new ArrayList(residueList),
                        System.currentTimeMillis(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Convert dir array to json data
     *
     * @param dirList residue directory list
     * @return json array string
     */
    public static String toJson(ArrayList dirList) {
        // Null or empty input gives "[]", not null.
        JSONArray jsonArray = new JSONArray();
        // Do NOT send null array
        if (dirList == null || dirList.size() == 0) {
            return jsonArray.toJSONString();
        }

        for (String dir : (ArrayList<String>)dirList) {
            // Skips empty entries and repeats, keeping first-seen order: ["a", "", "a", "b"]
            // becomes ["a","b"]. contains is a linear scan, so the loop is quadratic in the list
            // size.
            if (!TextUtils.isEmpty(dir) && !jsonArray.contains(dir)) {
                jsonArray.add(dir);
            }
        }
        return jsonArray.toJSONString();
    }

    /**
     * Reset all data
     */
    public final void clearAll() {
        // Clears the contents but keeps both objects, so the synchronized wrapper stays in place.
        if (residueList != null) {
            residueList.clear();
        }
        if (folderToPackages != null) {
            folderToPackages.clear();
        }
    }

    /**
     * Parse residue folder data from encrypted string
     *
     * @param encstr encrypted string
     * @return ArrayList of AppClearInfo objects
     */
    static ArrayList parseResidueData(String encstr) {
        ArrayList appClearInfoList = null;
        try {
            // The input is encrypted JSON, an array of objects that AppClearInfo.parseAppClearInfo
            // turns into entries.
            String decryptStr = CryptUtil.decrypt(encstr);
            Log.e(TAG, "decryptData=" + decryptStr);
            JSONArray array = JSONArray.parseArray(decryptStr);
            Log.e("AppClearInfo","parseResidueData" + array.size());
            // An empty array gives null, not an empty list; entries that parse to null are
            // dropped.
            appClearInfoList = array.size() > 0 ? new ArrayList() : null;
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                AppClearInfo clearInfo = AppClearInfo.parseAppClearInfo(object);
                if(clearInfo != null){
                    appClearInfoList.add(clearInfo);
                }
            }
        } catch (Exception e) {
            // Any failure is logged, not thrown; if it happens inside the loop, the entries parsed
            // so far are returned.
            Log.e(TAG, "parseResidueData err" + e.getStackTrace().toString());
        }
        return appClearInfoList;
    }

    /**
     * Find and save all folder to packages map
     */
    final void buildFolderIndex() {
        // A new map is built every time, so an empty list leaves an empty index rather than the
        // old one.
        folderToPackages = new HashMap<>();

        // init map for quick find
        if (residueList == null || residueList.isEmpty()) {
            return;
        }

        // build "folder" -> "package list" map
        for (int i = 0; i < residueList.size(); i++) {
            // With A using [/x, /y] and B using [/x], the map becomes /x → [A, B] and /y → [A]. A
            // package that lists a folder twice is added twice.
            AppClearInfo clearInfo = (AppClearInfo)residueList.get(i);
            String[] folders = clearInfo.uninstallFolders;
            if (folders == null || folders.length == 0) {
                continue;
            }

            for (int j = 0; j < folders.length; j++) {
                String folder = folders[j];
                if (folderToPackages.containsKey(folder)) {
                    // other packages may use this residue folder
                    ((List) folderToPackages.get(folder)).add(clearInfo.packageName);
                } else {
                    // save all packages using this folder
                    List list = new ArrayList();
                    list.add(clearInfo.packageName);
                    folderToPackages.put(folder, list);
                }
            }
        }
    }

    /**
     * Packages who also use the same residue folder
     *
     * @param folder to search packages list
     * @param packageNameToIgnore package name to exclude from the list
     * @return list of packages or null
     */
    public final List getOtherPackagesForFolder(File folder, String packageNameToIgnore) {
        List samePackages = null;
        if (folderToPackages == null || folderToPackages.isEmpty() ||
                !folderToPackages.containsKey(folder.getAbsolutePath())) {
            return null;
        }

        List list = (List) folderToPackages.get(folder.getAbsolutePath());
        // Returns null when only one package uses the folder. For /x → [A, B] with A ignored the
        // result is [B]. remove drops only the first match, and a name not in the list leaves
        // every package in the result.
        if (list != null && list.size() > 1) {
            samePackages = new ArrayList(list);
            samePackages.remove(packageNameToIgnore);
        }

        return samePackages;
    }
}
