/*
 * Singleton that holds the list of user-installed apps offered for management, plus the set of
 * packages that can act as the home screen. refreshInstalledApps builds the list from the package
 * manager, leaving out system packages, this app and, on special-brand devices, vendor-prefixed
 * packages. It then requests sizes and lets AppStatsCallback sort and publish the list. addApp and
 * removeApp queue AddAppTask and RemoveAppTask on the shared executor, and these replace
 * installedApps with an edited copy. Each list installed this way is announced with the local
 * broadcast "local.app.changed".
 */
package tv.fun.master.b;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.fun.master.MasterApplication;
import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.bean.AppEntry;
import tv.fun.master.util.DeviceInfo;
import tv.fun.master.util.PackageUtils;

public enum InstalledAppsHelper {

    INSTANCE;

    /**
     * Packages whose names start with any of these strings are left out, but only when
     * DeviceInfo.isSpecialBrand() is true.
     */
    public static final String[] VENDOR_PREFIXES = {
            "com.tianci",
            "com.skyworth",
            "com.coocaa"
    };

    /**
     * The home set is loaded when the enum constant is created and again on every refresh.
     */
    InstalledAppsHelper() {
        loadHomePackages();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get it.
     */
    static void notifyAppsChanged() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(MasterApplication.getInstance());
        lbm.sendBroadcast(new Intent("local.app.changed"));
    }

    private static boolean isVendorPackage(String pkg) {
        // 去掉应用卸载中的厂商应用
        if (DeviceInfo.isSpecialBrand()) {
            for(String prefix : VENDOR_PREFIXES) {
                if (pkg.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronized on the enum constant, so two refreshes never build lists at once and
     * getInstalledApps waits for a running one. The tasks and size callbacks assign installedApps
     * without this lock.
     */
    public synchronized void refreshInstalledApps() {
        Log.d("LocalAppsHelper", "initLocalApps begin");
        Context context = MasterApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        ArrayList<AppDetailItem> appItems = new ArrayList<AppDetailItem>();
        List<PackageInfo> allPackages = null;
        // If the package manager throws, the error is logged and reported to analytics, and an
        // empty list is published instead.
        try {
            allPackages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            Log.e("LocalAppsHelper", "initLocalApps get all local app failed", e);
            MobclickAgent.reportError(context, e);
        }

        // Reloaded here so the home set includes launchers installed since the helper was created.
        loadHomePackages();

        if (allPackages == null) {
            installedApps = appItems;
            notifyAppsChanged();
        } else {
            String masterPackageName = context.getPackageName();

            AppDetailItem appItem;
            int totalSystemAppCount = 0;

            Context appContext = context.getApplicationContext();
            int totalPackage = allPackages.size();
            for (int i = 0; i < totalPackage; i++) {
                PackageInfo pkgInfo = allPackages.get(i);
                String pkg = pkgInfo.packageName;

                //过滤系统应用
                if (PackageUtils.isSystemPackageByManager(pm, pkg)) {
                    totalSystemAppCount++;
                } else if (!pkg.equals(masterPackageName) && !isVendorPackage(pkg)) {  // 过滤掉本应用和厂商应用
                    appItem = new AppDetailItem();
                    appItem.name = pkgInfo.applicationInfo.loadLabel(pm).toString();
                    appItem.packageName = pkg;
                    appItem.appVersion = pkgInfo.versionName;
                    appItem.versionCode = pkgInfo.versionCode;
                    appItem.icon = pkgInfo.applicationInfo.loadIcon(pm);
                    appItems.add(appItem);
                }
            }

            int totalAppCount = appItems.size();
            MobclickAgent.onEventValue(appContext, "systemAppCount", null, totalSystemAppCount);
            MobclickAgent.onEventValue(appContext, "userAppCount", null, totalAppCount);
            // With no user apps there is nothing to size, so the empty list is published at once;
            // otherwise publishing waits for AppStatsCallback.
            if (totalAppCount > 0) {
                PackageUtils.requestBeanPackagesSize(context, appItems, new AppStatsCallback(this, appItems));
            } else {
                installedApps = appItems;
                notifyAppsChanged();
            }
        }
    }

    private void loadHomePackages() {
        homePackages = new HashSet<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pkgManager = MasterApplication.getInstance().getPackageManager();
        List<ResolveInfo> homeApps = pkgManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : homeApps) {
            homePackages.add(info.activityInfo.packageName);
        }
    }

    /**
     * Returns the live set, not a copy, and clearAll empties it.
     */
    public Set<String> getHomePackages() {
        return homePackages;
    }

    public synchronized List<AppDetailItem> getInstalledApps() {
        return installedApps;
    }

    /**
     * Returns null, not an empty list, when installedApps is null or empty.
     */
    public List<String> getInstalledPackageNames() {
    	List<String> packages = null;
        if (installedApps != null && !installedApps.isEmpty()) {
            packages = new ArrayList<String>(installedApps.size());
            for (AppDetailItem item : installedApps) {
                packages.add(item.packageName);
            }
        }
        return packages;
    }

    /**
     * Does nothing before a first list exists, because RemoveAppTask copies installedApps and
     * needs it non-null; addApp follows the same rule for AddAppTask.
     */
    public void removeApp(String packageName) {
        if (installedApps != null) {
            MasterApplication.executor.execute(new RemoveAppTask(this, packageName));
        }
    }

    public void addApp(String packageName) {
        if (installedApps != null) {
            MasterApplication.executor.execute(new AddAppTask(this, packageName));
        }
    }

    /**
     * Empties the collections in place and sends no broadcast. homePackages stays empty until the
     * next refresh.
     */
    public void clearAll() {
        if(installedApps != null) {
            installedApps.clear();
        }
        if (cachedApps != null) {
            cachedApps.clear();
        }
        if (homePackages != null) {
            homePackages.clear();
        }
    }

    /**
     * Reads package info from an APK file that need not be installed. Pointing sourceDir and
     * publicSourceDir at the file lets getApplicationLabel load the label from the archive itself.
     * Returns null when the archive cannot be parsed, has no activities array, or gives no label.
     */
    public static AppEntry getArchiveInfo(Context context, String destPath) {
        AppEntry ret = null;

        PackageManager appMgr = context.getPackageManager();
        PackageInfo pkgInfo = appMgr.getPackageArchiveInfo(destPath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null && pkgInfo.activities != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            appInfo.sourceDir = destPath;
            appInfo.publicSourceDir = destPath;
            CharSequence appName = appMgr.getApplicationLabel(appInfo);
            if (appName != null) {
                String appNameStr = appName.toString();
                ret = new AppEntry(pkgInfo.packageName, appNameStr, pkgInfo.versionCode, pkgInfo.versionName);
            }
        }
        return ret;
    }

    /**
     * Package-private so AddAppTask, RemoveAppTask and the size callbacks can assign a new list to
     * it. It is null until the first refresh publishes.
     */
    List<AppDetailItem> installedApps;
    private List<AppDetailItem> cachedApps;
    private Set<String>  homePackages;
}
