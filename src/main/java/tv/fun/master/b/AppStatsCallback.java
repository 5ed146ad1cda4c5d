/*
 * Ends a full refresh: when the size request for the batch reports back, it sorts the list largest
 * first, makes it the helper's installedApps and broadcasts the change. The PackageStats argument
 * is not read, and the sort uses whatever size each item already holds.
 */
package tv.fun.master.b;

import android.content.pm.PackageStats;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.util.StatsListener;

final class AppStatsCallback implements StatsListener {

	AppStatsCallback(InstalledAppsHelper ia, ArrayList<AppDetailItem> appItems) {
		this.owner = ia;
		this.apps = appItems;
	}

	@Override
    public final void onSizeReady(PackageStats ps) {
        Collections.sort(apps, new AppSizeComparator());
        owner.installedApps = apps;
        InstalledAppsHelper.notifyAppsChanged();
        Log.d("LocalAppsHelper", "initLocalApps end");
    }

	final InstalledAppsHelper owner;

	final ArrayList<AppDetailItem> apps;
}
