/*
 * Scan callback that acts only when a scan finishes, removing the downloaded APK of a package that
 * was just installed. It reads the shared ScanManager result, checks the archive info of APK-typed
 * files, and deletes the first archive whose package and version code match the installed app.
 * After a deletion it posts a ResidueMessageTask to the handler made in
 * UninstallClearReceiver.onReceive, naming the app in a highlighted toast.
 */
package tv.fun.master.receiver;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.bean.AppEntry;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.scanner.EntityType;
import tv.fun.master.scanner.FileEntry;
import tv.fun.master.scanner.IScanResultCallback;
import tv.fun.master.scanner.ListFileResult;
import tv.fun.master.scanner.ScanManager;
import tv.fun.master.util.PackageUtils;

final class UselessApkScanCallback implements IScanResultCallback {
    final UninstallClearReceiver receiver;
    final Context context;
    final Handler handler;
    final String packageName;

    UselessApkScanCallback(UninstallClearReceiver receiver, Context context, Handler handler, String packageName) {
        this.receiver = receiver;
        this.context = context;
        this.handler = handler;
        this.packageName = packageName;
    }

    /**
     * Start, progress and error need no work; nothing is deleted unless the scan finishes.
     */
    @Override
    public final void onScanStart() {
    }

    @Override
    public final void onScanning() {
    }

    // Deletes the scanned APK of the just installed package once its version matches the installed one.
    @Override
    public final void onScanFinished() {
        Log.d("UninstallClearReceiver", "startScanUselessApkFiles -> scan -> onScanFinished.");
        ListFileResult result = ScanManager.INSTANCE.getScanFileResult();
        long size = 0L;
        if (result != null) {
            // Entries are copied into a new list, so later changes to the result's live list do
            // not affect this loop.
            List<FileEntry> entries = new ArrayList(result.getFoundEntries());
            Iterator entryIterator = entries.iterator();

            // The loop ends only by return: when entries run out without a deletion, or right
            // after the first deleted APK is reported, so at most one file is removed per scan.
            while (true) {
                FileEntry entry;
                // Directories are skipped; only file entries are checked for the APK type.
                do {
                    if (!entryIterator.hasNext()) {
                        return;
                    }

                    entry = (FileEntry) entryIterator.next();
                } while (entry.isDirectory());

                // Entries never classified have null types and are passed over.
                if (entry.getTypes() != null) {
                    Iterator typeIterator = entry.getTypes().iterator();

                    while (typeIterator.hasNext()) {
                        Integer type = (Integer) typeIterator.next();
                        if (type == EntityType.ENTITY_TYPE_APK) {
                            File apkFile = new File(entry.getPath());
                            String path = apkFile.getPath();
                            AppEntry appEntry = InstalledAppsHelper.getArchiveInfo(context, path);
                            // Unreadable archives and archives whose package differs from the
                            // installed package name are passed over. continue moves to the
                            // entry's next type.
                            if (appEntry == null || !appEntry.packageName.equals(packageName)) {
                                continue;
                            }
                            path = entry.getPath();
                            Log.d("UninstallClearReceiver", "removeUselessApkFile remove before path : " + path);
                            int installedVersionCode = PackageUtils.getInstalledVersionCode(MasterApplication.getInstance(), appEntry.packageName);
                            // The archive is deleted only when the package is installed (version
                            // code >= 0) and its version code equals the archive's. Older or
                            // newer archives stay.
                            if (installedVersionCode >= 0 && installedVersionCode == appEntry.versionCode) {
                                File file = new File(path);
                                // size takes the file length before deletion and drops to 0 if
                                // delete fails; for example, a 20 MB archive that is deleted gives
                                // size above 0 and a toast, while a failed delete or an empty file
                                // gives none.
                                size = file.length();
                                if (!file.delete()) size = 0;
                                Log.d("UninstallClearReceiver", "removeUselessApkFile remove after path : " + path);
                                Log.d("UninstallClearReceiver", "removeUselessApkFile apkFile.exists() : " + file.exists());
                            } else {
                                size = 0L;
                            }
                            // Once an APK type is handled, the entry's remaining types are not
                            // checked.
                            break;
                        }
                    }

                    // size is above zero only when this entry's archive was deleted, since any
                    // earlier positive size would already have returned.
                    if (size > 0L) {
                        String appLabel = PackageUtils.getAppLabelByPackage(receiver.mContext, packageName);
                        String deleteInfo = receiver.mContext.getString(R.string.clear_single_unuse_apk, appLabel);
                        handler.post(new ResidueMessageTask(receiver, deleteInfo, appLabel));
                        return;
                    }
                }
            }
        } else {
            Log.i("UninstallClearReceiver", "removeUselessApkFile, result == null");
        }
    }

    @Override
    public final void onScanError() {
    }
}
