/*
 * Removes the first entry with the given package name from a copy of InstalledAppsHelper's list,
 * then installs the copy and broadcasts the change. TextUtils.equals treats two nulls as equal.
 * When nothing matches, an unchanged copy is still published and announced.
 */
package tv.fun.master.b;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import tv.fun.master.bean.AppDetailItem;

final class RemoveAppTask implements Runnable {

	RemoveAppTask(InstalledAppsHelper iaHelper, String packageName) {
		this.owner = iaHelper;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		ArrayList<AppDetailItem> list = new ArrayList<AppDetailItem>(
				owner.installedApps);
		Iterator<AppDetailItem> iterator = list.iterator();

		AppDetailItem item;
		String pkgName;
		while (iterator.hasNext()) {
			item = iterator.next();
			pkgName = item.packageName;
			if (TextUtils.equals(packageName, pkgName)) {
				iterator.remove();
				break;
			}
		}

		owner.installedApps = list;

		InstalledAppsHelper.notifyAppsChanged();

	}

	final InstalledAppsHelper owner;

	final String packageName;
}
