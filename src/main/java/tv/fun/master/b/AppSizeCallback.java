package tv.fun.master.b;

import android.content.pm.PackageStats;

import java.util.ArrayList;
import java.util.Collections;

import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.StatsListener;

/**
 * Adds a sized item to a copy of the current list, re-sorts it and publishes it.
 */
final class AppSizeCallback implements StatsListener {

    AppSizeCallback(AddAppTask owner, AppDetailItem appInfo, ArrayList<AppDetailItem> apps) {
        this.owner = owner;
        this.appInfo = appInfo;
        this.apps = apps;
    }

    @Override
    public final void onSizeReady(PackageStats packageStats) {
        long size = 0L;
        // Missing stats give size 0, so the app is still added, at the end of the order.
        if (packageStats != null) {
            long internalSize = packageStats.codeSize + packageStats.dataSize;
            long externalSize = packageStats.externalCodeSize + packageStats.externalDataSize;
            size = internalSize + externalSize;
        }
        appInfo.size = size;
        appInfo.path = FormatUtil.formatSize(size, false);
        // The copy is taken again from the list as it is now, so a change published meanwhile by
        // another task is kept.
        apps.clear();
        apps.addAll(owner.owner.installedApps);
        apps.add(appInfo);
        Collections.sort(apps, new AppSizeComparator());
        owner.owner.installedApps = apps;
        InstalledAppsHelper.notifyAppsChanged();
    }

	final AddAppTask owner;

	final AppDetailItem appInfo;

	final ArrayList<AppDetailItem> apps;
}
