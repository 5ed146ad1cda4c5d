/*
 * Builds the white-list screen's data off the main thread. It reads the saved white list from the
 * activity's database and wraps each installed package that PackageUtils counts as third party,
 * given this app's package name, in a WhiteListEntry. The activity is held weakly and checked
 * before both steps, so a finished activity stops the work and receives no result. The entries
 * travel through a field, while the white-list set is the task's result.
 */
package tv.fun.master.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.PackageUtils;
import tv.fun.master.util.ViewUtil;

@SuppressLint({"NewApi"})
final class WhiteListLoadTask extends AsyncTask {
    // Written in doInBackground and read in onPostExecute; it stays null when the activity was
    // already gone.
    private List entries;
    private final WeakReference activityRef;

    @Override
    protected final Object doInBackground(Object[] params) {
        Set whiteList = null;
        WhiteListActivity whiteListActivity = (WhiteListActivity) this.activityRef.get();
        if (whiteListActivity != null && !ViewUtil.isActivityDestroyed(whiteListActivity)) {
            whiteList = whiteListActivity.whiteListDb.getWhiteList();
            PackageManager packageManager = whiteListActivity.getPackageManager();
            List installedPackages = packageManager.getInstalledPackages(0);
            // Sized for all installed packages, as an upper bound.
            List thirdPartyEntries = new ArrayList(installedPackages.size());
            String packageName = MasterApplication.getInstance().getPackageName();
            Iterator it = installedPackages.iterator();
            while (it.hasNext()) {
                PackageInfo packageInfo = (PackageInfo) it.next();
                if (PackageUtils.isThirdPartyPackage(packageName, packageInfo)) {
                    thirdPartyEntries.add(new WhiteListEntry(packageManager, packageInfo));
                } else {
                    // Drops non-third-party packages from the installed list as the loop goes;
                    // only thirdPartyEntries is kept.
                    it.remove();
                }
            }
            this.entries = thirdPartyEntries;
        }
        return whiteList;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Set whiteList = (Set) result;
        WhiteListActivity whiteListActivity = (WhiteListActivity) this.activityRef.get();
        if (whiteListActivity != null && !ViewUtil.isActivityDestroyed(whiteListActivity)) {
            whiteListActivity.showWhiteList(this.entries, whiteList);
        }
    }

    public WhiteListLoadTask(WhiteListActivity whiteListActivity) {
        this.activityRef = new WeakReference(whiteListActivity);
    }
}
