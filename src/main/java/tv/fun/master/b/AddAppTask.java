/*
 * Adds one package to InstalledAppsHelper's installed-apps list, unless the list already holds
 * that package name or the package manager has no info for it. It fills an AppDetailItem with
 * label, version code, version name and icon, then requests the package size. AppSizeCallback
 * adds, sorts and publishes the item only when the size arrives.
 */
package tv.fun.master.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;

import tv.fun.master.MasterApplication;
import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.util.PackageUtils;

final class AddAppTask implements Runnable {

	AddAppTask(InstalledAppsHelper iaHelper, String packageName) {
		this.owner = iaHelper;
		this.packageName = packageName;
	}

	@SuppressLint("NewApi")
	@Override
	public final void run() {
		Context context = MasterApplication.getInstance();
		PackageManager pm = context.getPackageManager();
		// The duplicate scan runs on a copy, and that same copy object is passed to
		// AppSizeCallback to be reused as the list it publishes.
		ArrayList<AppDetailItem> list = new ArrayList<AppDetailItem>(
				owner.installedApps);
		boolean hasItem = false;
		Iterator<AppDetailItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			AppDetailItem item = iterator.next();
			String pkg = item.packageName;
			if (pkg.equals(packageName)) {
				hasItem = true;
				break;
			}
		}
		if (!hasItem) {
			PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(pm,
					packageName);
			if (packageInfo != null) {
				String version = packageInfo.versionName;
				// A null versionName is stored as an empty string, so appVersion is set for every
				// item added here.
				if (version == null) {
					version = "";
				}

				AppDetailItem item = new AppDetailItem();
				item.packageName = packageName;
				String name = PackageUtils.getAppLabelByPackage(context,
						packageName);
				item.name = name;
				item.versionCode = packageInfo.versionCode;
				item.appVersion = version;
				item.icon = packageInfo.applicationInfo.loadIcon(pm);
				AppSizeCallback callback = new AppSizeCallback(this, item, list);
				PackageUtils.requestPackageSize(context, packageName, callback);
			}
		}
	}

	final InstalledAppsHelper owner;

	final String packageName;
}
