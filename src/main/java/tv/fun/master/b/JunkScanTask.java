/*
 * Runs a junk scan on an AsyncTask worker. The steps chosen by a bit mask fill a CleanRequest with
 * app cache items, residue folders, outdated APK files and empty folders. Codes sent through
 * publishProgress reach onProgressUpdate, which turns them into CleanListener calls on the UI
 * thread. execute takes the listener, an Integer mask and an optional Long pause in milliseconds.
 * runSteps creates the result collections, then runs the memory, cache, residue, APK and
 * empty-folder steps in that order. The system cache step hands its work to a size callback
 * instead of finishing here.
 */
package tv.fun.master.b;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tv.fun.common.crypt.Funcrypt;
import tv.fun.master.MasterApplication;
import tv.fun.master.bean.AppClearInfo;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.MemoryUtil;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.scanner.EntityType;
import tv.fun.master.scanner.FileEntry;
import tv.fun.master.scanner.ListFileResult;
import tv.fun.master.scanner.ScanManager;

public class JunkScanTask extends AsyncTask {
    private static final String TAG = JunkScanTask.class.getSimpleName();
    /**
     * The caller's request; the scan replaces and fills its collections. When it is null,
     * collection setup is skipped.
     */
    private CleanRequest request;
    private CleanListener listener;
    private int steps;
    /**
     * Package-visible, and this task is handed to SystemCacheSizeCallback, which sits in the same
     * package.
     */
    boolean done = false; // true once all steps have finished
    /**
     * Pause in milliseconds after each package and after each later step. A value of 0 or less
     * disables the pauses.
     */
    private long timeout = -1;

    @Override
    protected Object doInBackground(Object[] objectArr) {
        // The result is always Boolean.TRUE.
        return runSteps(objectArr);
    }

    @Override
    protected void onPostExecute(Object objectArr) {

    }

    public JunkScanTask(CleanRequest request) {
        this.request = request;
    }

    private Boolean runSteps(Object ... objectArr) {
        done = false;
        // Argument order is fixed: listener, mask, then an optional pause. Wrong types throw
        // ClassCastException here.
        listener = (CleanListener)objectArr[0];
        steps = (Integer)objectArr[1];
        if (objectArr.length < 3) {
            // With two arguments the pause is 100 ms. Mask 1|4|8 over 30 packages then sleeps
            // 30×100 + 3×100 = 3300 ms in total.
            timeout = 100;
        } else {
            timeout = (Long) objectArr[2];
        }
        // Code 14 goes first, so onScanStarted comes before every other event.
        publishProgress(14);

        if (request != null) {
            if ((steps & 1) != 0) {
                request.installedPackages = InstalledAppsHelper.INSTANCE.getInstalledPackageNames();
                request.cacheItems = new ArrayList<CleanItem>();
            }

            if ((steps & 4) != 0) {
                request.residueDirs = new HashSet<File>();
                // The residue step checks owners against the installed list, so the list is loaded
                // here when step 1 did not provide one or it came back empty.
                if (request.installedPackages == null || request.installedPackages.isEmpty()) {
                    request.installedPackages = InstalledAppsHelper.INSTANCE.getInstalledPackageNames();
                }
            }

            if ((steps & 8) != 0) {
                request.uselessApks = new ArrayList<File>();
            }

            if ((steps & 0x40) != 0) {
                request.emptyDirs = new HashSet<File>();
                // The undeletable set must be ready before scanEmptyDirs checks paths against it.
                loadUndeletableDirs();
            }
        }

        // memory usage
        if ((steps & 0x10) != 0) {
            // Code 12 has no case in onProgressUpdate. Only 13 reaches the listener, with the
            // ratio boxed as Float to match the cast there.
            publishProgress(12);
            float ratio = MemoryUtil.getMemoryUsageRatio(MasterApplication.getInstance());
            publishProgress(13, ratio);
        }

        // scan all apps' caches
        if ((steps & 1) != 0) {
            publishProgress(1);
            scanAppCaches(listener);
            publishProgress(3);
        }

        // scan all residue dirs existing in device
        if ((steps & 4) != 0) {
            publishProgress(4);
            scanResidueFolders();
            publishProgress(5);
        }

        // scan apk files marked by scanner
        if ((steps & 8) != 0) {
            publishProgress(6);
            scanMarkedFiles();
            publishProgress(7);
        }

        // scan empty normal dirs
        if ((steps & 0x40) != 0) {
            publishProgress(17);
            scanEmptyDirs();
            publishProgress(18);
        }

        if ((steps & 2) != 0) {
            publishProgress(8);
            // The size query reports through the callback. This method returns after the pause
            // without publishing 15, so the end of this step is left to the callback.
            SystemCacheSizeCallback callback = new SystemCacheSizeCallback(this, listener);
            PackageUtils.requestAllPackagesSize(MasterApplication.getInstance(), callback);
            // set timeout
            if (timeout > 0) {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // only rubbish files scanned
            done = true;
            publishProgress(15);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Object... objectArr) {
        // The first element is the event code, and the elements after it depend on that code.
        int step = (Integer)objectArr[0];
        switch (step) {
            // steps type
            case 14: // task started
                listener.onScanStarted();
                break;
            case 8: // app size step started
                listener.onSystemCacheTarget();
                break;
            case 4: // residue step started
                listener.onResidueTarget();
                break;
            case 6: // marked files step started
                listener.onUselessApkTarget();
                break;
            case 17: // empty dir step started
                listener.onEmptyDirTarget();
                break;
            case 15: // task finished
                listener.onScanFinished();
                break;
            case 5: // residue step finished
                break;
            case 13: // memory usage ratio
                listener.onPercent((Float)objectArr[1]);
                break;
            case 2: // size found: size, type
                // The casts rely on the publishProgress(2, long, int) calls, which autobox to Long
                // and Integer; an int size would throw ClassCastException.
                long cache = (Long)objectArr[1];
                int type = (Integer)objectArr[2];
                listener.onGarbageFound(cache, type);
                break;
            case 10: // package scan started
                String name = objectArr[1].toString();
                listener.onScanTarget(name);
                break;
            case 11: // package scan finished
                objectArr[1].toString();
                break;
            case 16: // empty dir found
                listener.onEmptyDirFound();
                break;
            case 18: // empty dir step finished
                break;
            default:
                break;
        }
    }

    /**
     * Check keywords against the installed package list
     *
     * @param keywords information to check
     * @return true if matched
     */
    private boolean matchesTarget(String keywords) {
        boolean matched = false;
        // With no installed list, false is returned without calling Funcrypt.
        if (request.installedPackages != null && !request.installedPackages.isEmpty() && request.installedPackages.iterator() != null) {
            try {
                // The current time and 1 are passed with every call. Any Throwable from the call
                // is swallowed, which leaves false.
                matched = Funcrypt.containsTarget(keywords, request.installedPackages, System.currentTimeMillis(),
                        1);
            } catch (Throwable e) {
            }
        }
        return matched;
    }

    /**
     * Load dirs we don't want to delete from sdcard
     */
    private void loadUndeletableDirs() {
        BufferedReader bufferedReader = null;
        StringBuffer sb = null;
        try {
            // The list is read from a file named undeletable_empty_dir_list in the app's private
            // files directory.
            FileReader fileReader = new FileReader(MasterApplication.getInstance().getFilesDir().getPath()
                    + File.separator + "undeletable_empty_dir_list");
            bufferedReader = new BufferedReader(fileReader);
            sb = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines are joined with no separator, so entries must be split by ';'. Lines "a;b"
                // and "c" become "a;bc", which gives {"a", "bc"}.
                sb.append(readLine);
            }
        } catch (FileNotFoundException e) {
            // no saved list
        } catch (IOException e2) {
            // keep what was read so far
        } finally {
            FileUtils.closeQuietly(bufferedReader);
        }


        HashSet set = new HashSet();
        // When the file is missing, sb stays null and TextUtils.isEmpty is true. The set is then
        // empty but never null, which scanEmptyDirs relies on.
        if (!TextUtils.isEmpty(sb)) {
            // Entries are kept as exact strings, so a path that differs only by a trailing slash
            // will not match in scanEmptyDirs.
            for (String dir : sb.toString().split(";")) {
                set.add(dir);
            }
        }
        request.undeletableDirs = set;
    }

    private void scanResidueFolders() {
        List residueList = ResidueManager.INSTANCE.getResidueList();
        // Without residue data or an installed list the step returns at once, with no folders and
        // no pause.
        if (residueList == null || residueList.isEmpty() ||
                request.installedPackages == null || request.installedPackages.isEmpty()) {
            return;
        }

        for (int i = 0; i < residueList.size(); i++) {
            AppClearInfo clearInfo = (AppClearInfo)residueList.get(i);
            String packageName = null;

            if (clearInfo != null) {
                packageName = clearInfo.packageName;
            } else {
                continue;
            }

            // An entry whose own package name matchesTarget accepts is skipped as a whole. An
            // empty name is not checked, so its folders go on to the next checks.
            if (!TextUtils.isEmpty(packageName) && matchesTarget(packageName)) {
                continue;
            }

            if (clearInfo.uninstallFolders == null || clearInfo.uninstallFolders.length == 0) {
                continue;
            }

            for (int j = 0; j < clearInfo.uninstallFolders.length; j++) {
                File folder = new File(clearInfo.uninstallFolders[j]);
                if (folder.exists()) {
                    // A folder can be listed for other packages too, and if matchesTarget accepts
                    // any of them the folder is kept out of the results.
                    List appList = ResidueManager.INSTANCE.getOtherPackagesForFolder(folder, packageName);

                    boolean matched = false;
                    if (appList != null && !appList.isEmpty()) {
                        for (int k = 0; k < appList.size(); k++) {
                            String s = (String)appList.get(k);
                            if (!TextUtils.isEmpty(s)) {
                                if (matchesTarget(s)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                    }

                    // don't clean residue dir
                    if (matched) {
                        continue;
                    }

                    // add returns false for a folder already collected, so a folder listed by two
                    // entries is sized and reported only once. A folder of 0 bytes is still
                    // collected, but no size is reported for it.
                    if (request.residueDirs.add(folder)) {
                        long size = FileUtils.calculateSize(folder);
                        if (size > 0) {
                            publishProgress(2, size, 3);
                        }
                    }
                }
            }

        }

        // set timeout
        if (timeout > 0) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void scanAppCaches(CleanListener listener) {
        // wait for residue data loading
        int i = 0;
        // The first wait allows up to 20 rounds of 100 ms, about 2 s, while the package list is
        // missing or ResidueManager is busy. A missing list is reloaded each round.
        while (request.installedPackages == null || ResidueManager.INSTANCE.isBusy()) {
            if (i >= 20) {
                break;
            }
            Log.i(TAG, (request.installedPackages == null) + ", " +
                    (ResidueManager.INSTANCE.isBusy()) + ", " +
                    ResidueManager.isNeverUploaded() + ", " + i);
            // load installed packages if missing
            if (request.installedPackages == null) {
                request.installedPackages = InstalledAppsHelper.INSTANCE.getInstalledPackageNames();
            }
            i++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // don't wait too long for residue data
        i = 0;
        // The second wait allows up to 2 s more, only while ResidueManager is busy and
        // isNeverUploaded is true. After that, scanning goes on whether or not the residue data is
        // ready.
        while (ResidueManager.INSTANCE.isBusy() && ResidueManager.isNeverUploaded()
                && i < 20) {
            i++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }
        }

        // If the list is still missing, nothing is scanned, but runSteps still publishes 3
        // afterwards.
        if (request.installedPackages == null || listener == null) {
            return;
        }

        // scan all cache files for every installed package
        for (int j = 0; j < request.installedPackages.size(); j++) {
            String packageName = (String)request.installedPackages.get(j);
            // Codes 10 and 11 bracket every package, so onScanTarget fires even for packages where
            // nothing is found.
            publishProgress(10, packageName);

            CleanItem item = new CleanItem(packageName);
            long total = 0, cacheSize;
            List files = new ArrayList();

            // The first part of each total is the package's external cache directory, when it
            // exists.
            File cacheDir = FileUtils.getAppExternalCacheDir(packageName);
            if (cacheDir != null && cacheDir.exists()) {
                cacheSize = FileUtils.calculateSize(cacheDir);
                files.add(cacheDir);
                total += cacheSize;
                Log.e(TAG, "package: " + packageName + ", external cache file: "
                        + cacheDir.getAbsolutePath() + ", size: "
                        + FormatUtil.formatSize(cacheSize, false));
            }

            long size = scanSelfBuiltGarbage(packageName, files);
            total += size;
            Log.e(TAG, "package: " + packageName + ", total size: "
                    + FormatUtil.formatSize(total, false));

            item.files = files;
            // Only packages with a positive total are listed. For example, a 2048-byte cache plus
            // 1024 bytes of targets is published as (2, 3072, 1).
            if (total > 0) {
                publishProgress(2, total, 1);
                request.cacheItems.add(item);
            }

            publishProgress(11, packageName);

            // The pause comes once per package, so the step's length grows with the number of
            // installed apps.
            if (timeout > 0) {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void scanMarkedFiles() {
        ListFileResult fileResult = ScanManager.INSTANCE.getScanFileResult();
        // The loop runs over a copy, so changes to the scanner's list during the loop are not
        // seen.
        ArrayList<FileEntry> entries = new ArrayList<>(fileResult.getFoundEntries());
        for (FileEntry entry : entries) {
            // Directories and entries without types are left to scanEmptyDirs or ignored.
            if (entry.isDirectory() || entry.getTypes() == null) {
                // only scan file type
                continue;
            }

            for (Integer type : (List<Integer>)entry.getTypes()) {
                // apk file
                if (type == EntityType.ENTITY_TYPE_APK) {
                    File apkFile = new File(entry.getPath());
                    // A file is collected only when isNewerApk returns false. Its size is reported
                    // with type 4 before it is added.
                    if (!PackageUtils.isNewerApk(MasterApplication.getInstance(), apkFile)) {
                        long filesize = FileUtils.calculateSize(apkFile);
                        publishProgress(2, filesize, 4);
                        request.uselessApks.add(apkFile);
                    }
                }
            }
        }

        // set timeout
        if (timeout > 0) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void scanEmptyDirs() {
        ListFileResult fileResult = ScanManager.INSTANCE.getScanFileResult();
        ArrayList<FileEntry> entries = new ArrayList<>(fileResult.getFoundEntries());
        for (FileEntry entry : entries) {
            // Only directory entries that carry types are considered.
            if (!entry.isDirectory() || entry.getTypes() == null) {
                // only scan dir type
                continue;
            }

            for (Integer type : (List<Integer>)entry.getTypes()) {
                // empty dir
                if (type == EntityType.ENTITY_TYPE_EMPTY_DIR) {
                    String dirPath = entry.getPath();
                    File dir = new File(dirPath);
                    // Folders removed since the scanner found them are skipped.
                    if (!dir.exists()) {
                        continue;
                    }
                    // The check is an exact string match against the set loaded by
                    // loadUndeletableDirs.
                    if (!request.undeletableDirs.contains(dirPath)) {
                        request.emptyDirs.add(dir);
                        // The path is sent with code 16, but onProgressUpdate calls
                        // onEmptyDirFound without it.
                        publishProgress(16, entry.getPath());
                    }
                }
            }
        }

        // set timeout
        if (timeout > 0) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static long scanSelfBuiltGarbage(String packageName, List files) {
        // Asks ResidueManager for the target paths of this package, with mode 1. A null answer
        // gives a size of 0 and adds no files.
        String[] targets = ResidueManager.INSTANCE.findTargets(packageName, 1);
        long filesize = 0;
        if (targets != null) for (int i = 0; i < targets.length; i++) {
            File cacheFile = new File(targets[i]);
            if (cacheFile.exists()) {
                filesize += FileUtils.calculateSize(cacheFile);
                files.add(cacheFile);
                // The logged size is the running sum so far, not the size of this one file.
                Log.e(TAG, "scan " + packageName
                        + "'s self-built garbage: " + cacheFile.getAbsolutePath()
                        + ", size: " + FormatUtil.formatSize(filesize, false));
            }
        }
        return filesize;
    }
}
