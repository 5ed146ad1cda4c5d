/*
 * Loads the installation packages found on storage behind a cancellable loading dialog and hands
 * them to StoragePackagesActivity. The background step blocks on a latch that the scan callback
 * releases on finish or error. It then reads the scan result and parses each matching archive into
 * a PackageItem with its label, icon and installed version. onPostExecute passes the list on only
 * while the activity is alive, and cancelling the dialog finishes the activity.
 */
package tv.fun.master.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import com.obrilor.common.LoadingTask;
import com.obrilor.common.PackageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import tv.fun.master.scanner.EntityType;
import tv.fun.master.scanner.FileEntry;
import tv.fun.master.scanner.IScanResultCallback;
import tv.fun.master.scanner.ScanManager;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.util.ViewUtil;

@SuppressLint({"NewApi"})
final class PackageLoadTask extends LoadingTask implements DialogInterface.OnCancelListener {
    /**
     * Runs the storage scan (or joins the one already running), waits for it and turns every
     * entry of type 3 (installation package) that parses as an archive into a PackageItem.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // The count is one, so either onScanFinished or onScanError releases the wait; after an
        // error the code still goes on to read whatever result is present.
        final CountDownLatch finished = new CountDownLatch(1);
        ScanManager.INSTANCE.scan(new IScanResultCallback() {
            public void onScanStart() {
            }

            public void onScanning() {
            }

            public void onScanFinished() {
                finished.countDown();
            }

            public void onScanError() {
                finished.countDown();
            }
        });
        try {
            finished.await();
        } catch (InterruptedException e) {
            // An interrupt yields null instead of a list, and that null is what onPostExecute
            // receives.
            return null;
        }
        // The activity is fetched only after the scan, because it may be gone by then; without it
        // there is no package manager to parse the archives.
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Context context = activity.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        List items = new ArrayList();
        // Copies the found entries before iterating, so the loop walks a snapshot rather than the
        // collection that getFoundEntries returned.
        for (Object o : new ArrayList(ScanManager.INSTANCE.getScanFileResult().getFoundEntries())) {
            FileEntry entry = (FileEntry) o;
            if (entry.getTypes() == null || !entry.getTypes().contains(EntityType.ENTITY_TYPE_APK)) {
                continue;
            }
            String path = entry.getPath();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
            // Files that the package manager cannot parse are skipped.
            if (packageInfo == null) {
                continue;
            }
            // The label and icon are loaded from the archive itself.
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;
            // The installed version is looked up by package name; PackageViewHolder shows the
            // badge for any value other than -1.
            items.add(new PackageItem(packageInfo, packageInfo.applicationInfo.loadLabel(packageManager),
                    packageInfo.applicationInfo.loadIcon(packageManager),
                    PackageUtils.getInstalledVersionCode(context, packageInfo.packageName)));
        }
        return items;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        super.onPostExecute(list);
        StoragePackagesActivity activity = (StoragePackagesActivity) getActivity();
        // Skips delivery when the activity is gone or destroyed, so a late result does not touch a
        // finished screen.
        if (activity != null && !ViewUtil.isActivityDestroyed(activity)) {
            activity.showPackages(list);
        }
    }

    @Keep
    public PackageLoadTask(Activity activity) {
        super(activity);
    }

    @Override
    protected final Dialog createDialog(Context context) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // Cancellable, so dismissing with back runs onCancel, which closes the activity.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(this);
        return loadingDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Activity activity = getActivity();
        if (activity != null && !ViewUtil.isActivityDestroyed(activity)) {
            activity.finish();
        }
    }
}
