/*
 * Static helpers over PackageManager and ActivityManager. Most lookups go through
 * getPackageInfoSafe, which turns any failure into null, so callers test for null instead of
 * catching; the system-app checks build on it in turn. Size queries are asynchronous: each issues
 * one getPackageSizeInfo call per package and returns at once, and the batch versions give every
 * observer a shared counter. Install, uninstall and launch build an intent with
 * FLAG_ACTIVITY_NEW_TASK and start it through startSafely. Several methods reach the application
 * through MasterApplication.getInstance(), so it must exist before they run.
 */
package tv.fun.master.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import tv.fun.master.MasterApplication;
import tv.fun.master.PackageWhitelist;
import tv.fun.master.b.SizeListener;
import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.bean.AppIconInfo;

/**
 * Package helpers: versions, labels, system checks, package sizes, install, uninstall and launch.
 */
public final class PackageUtils {
    private static final String TAG = "PackageUtils";

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfoSafe(context.getPackageManager(), context.getPackageName());
        // Returns 0 when this app's own package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfoSafe(context.getPackageManager(), packageName);
        // Gives an empty string both for a missing package and for one with no versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Whether the device's own adb daemon on 127.0.0.1:5555 takes this app's commands. */
    public static boolean hasAdbPermission() {
        ShellResult result = ShellUtil.exec("adb connect 127.0.0.1:5555", false);
        return result.exitCode == 0 && result.successMsg != null
                && result.successMsg.contains("connected to 127.0.0.1:5555");
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // An updated preinstalled app carries FLAG_UPDATED_SYSTEM_APP and still counts as system;
        // a null info does not.
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM
                | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        return isSystemPackageByManager(context.getPackageManager(), packageName);
    }

    public static boolean isSystemPackageByManager(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfoSafe(pm, packageName);
        return info != null && isSystemApp(info.applicationInfo);
    }

    /** @return null when the package is not installed */
    public static PackageInfo getPackageInfoSafe(PackageManager pm, String packageName) {
        try {
            // Flags 0 fetch only the basic fields. Any exception, such as NameNotFoundException
            // for an absent package, becomes null.
            return pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfoSafe(context.getPackageManager(), packageName) != null;
    }

    /** @return -1 when the package is not installed */
    public static int getInstalledVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfoSafe(context.getPackageManager(), packageName);
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppLabel(PackageManager pm, ApplicationInfo info) {
        CharSequence label = info.loadLabel(pm);
        // Falls back to the package name if no label comes back.
        return label == null ? info.packageName : label.toString();
    }

    /** @return the package name itself when the package is not installed */
    public static String getAppLabelByPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageInfoSafe(pm, packageName);
        return info == null || info.applicationInfo == null ? packageName : getAppLabel(pm, info.applicationInfo);
    }

    public static boolean isThirdPartyPackage(String selfPackage, PackageInfo info) {
        // False when applicationInfo is missing, for system apps, and for this app itself.
        return info.applicationInfo != null && !isSystemApp(info.applicationInfo)
                && !info.packageName.equals(selfPackage);
    }

    public static List<PackageInfo> getNonSystemPackages(PackageManager pm) {
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // Unlike isThirdPartyPackage, this keeps this app's own package in the list.
            if (info.applicationInfo != null && !isSystemApp(info.applicationInfo)) {
                result.add(info);
            }
        }
        return result;
    }

    /** An APK is newer when its package is not installed or has a lower version installed. */
    public static boolean isNewerApk(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), 0);
        // A file that cannot be parsed as an APK is never newer.
        if (archive == null) {
            return false;
        }
        PackageInfo installed = getPackageInfoSafe(pm, archive.packageName);
        // The archive must be strictly higher: 13 over an installed 12 is newer, 12 over 12 is
        // not.
        return installed == null || archive.versionCode > installed.versionCode;
    }

    public static void requestPackageSize(Context context, String packageName, StatsListener listener) {
        // Returns at once; the sizes reach listener later through StatsCallbackAdapter.
        context.getPackageManager().getPackageSizeInfo(packageName, new StatsCallbackAdapter(listener));
    }

    public static void requestBeanPackagesSize(Context context, List<AppDetailItem> items, StatsListener listener) {
        PackageManager pm = context.getPackageManager();
        // One counter is shared by every observer, together with the list size, so the answers can
        // be counted as they arrive.
        AtomicInteger completed = new AtomicInteger(0);
        for (AppDetailItem item : items) {
            // An empty list starts no request, so nothing ever comes back through listener.
            pm.getPackageSizeInfo(item.packageName, new CacheSizeObserver(item, completed, items.size(), listener));
        }
    }

    /** Sums the cache of every installed package and reports the total once all have answered. */
    public static void requestAllPackagesSize(Context context, SizeListener listener) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        // With no packages no observer would ever answer, so 0 is reported at once and nothing
        // else runs.
        if (packages.isEmpty()) {
            listener.onSizeReported(0);
            return;
        }
        // The total and the answer count are shared by all observers, which also get the full
        // package list.
        AtomicLong total = new AtomicLong(0);
        AtomicInteger completed = new AtomicInteger(0);
        for (PackageInfo info : packages) {
            pm.getPackageSizeInfo(info.packageName, new TotalSizeObserver(total, completed, packages, listener));
        }
    }

    /**
     * Asks the system to clear every app's cache, then runs the runnable if it is still alive. The
     * request is not waited for: the runnable only reports the step's end.
     */
    public static void runWeakRunnable(WeakReference<Runnable> runnable) {
        try {
            // Long.MAX_VALUE asks for more space than any device has, so the system frees what it
            // can. The null observer means no answer comes back.
            MasterApplication.getInstance().getPackageManager().freeStorageAndNotify(Long.MAX_VALUE, null);
        } catch (Exception e) {
            // A failure is only logged; the runnable below still runs.
            Log.w(TAG, "freeStorageAndNotify failed", e);
        }
        // The weak reference lets its owner be collected in the meantime; in that case nothing
        // runs.
        Runnable r = runnable.get();
        if (r != null) {
            r.run();
        }
    }

    /** Running apps that are not system apps, this app or the launcher, with their memory in bytes. */
    public static List<AppIconInfo> getRunningUserAppProcesses() {
        Context context = MasterApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // Resolved once, so every package can be compared against it.
        String launcher = getLauncherPackageName();
        // apps merges a package seen in several processes into one entry, while result keeps the
        // entries in first-seen order.
        Map<String, AppIconInfo> apps = new HashMap<String, AppIconInfo>();
        List<AppIconInfo> result = new ArrayList<AppIconInfo>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            // A null process list gives an empty result rather than null.
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{process.pid});
            // getTotalPss is in kilobytes, so 20480 becomes 20971520 bytes; missing memory info
            // counts as 0.
            int bytes = memory == null || memory.length == 0 || memory[0] == null ? 0 : memory[0].getTotalPss() * 1024;
            // A process that hosts several packages adds its full memory to each of them.
            for (String pkg : process.pkgList) {
                if (pkg.equals(context.getPackageName()) || pkg.equals(launcher)
                        || isSystemPackageByManager(pm, pkg)) {
                    continue;
                }
                AppIconInfo info = apps.get(pkg);
                if (info == null) {
                    PackageInfo pi = getPackageInfoSafe(pm, pkg);
                    if (pi == null) {
                        // Skips packages that can no longer be looked up.
                        continue;
                    }
                    info = new AppIconInfo();
                    info.packageName = pkg;
                    info.name = getAppLabel(pm, pi.applicationInfo);
                    info.icon = pi.applicationInfo.loadIcon(pm);
                    apps.put(pkg, info);
                    result.add(info);
                }
                // Adds this process's bytes, so an app with processes of 10 MB and 5 MB ends up
                // with both added together.
                info.sortOrder += bytes;
            }
        }
        return result;
    }

    public static String getLauncherPackageName() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = MasterApplication.getInstance().getPackageManager().resolveActivity(home, 0);
        // Gives an empty string when no home activity resolves, which matches no real package
        // name.
        return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
    }

    /** Whether the process belongs to a preinstalled (system) app. */
    public static boolean isProcessInstalled(ActivityManager.RunningAppProcessInfo process) {
        if (process.pkgList == null) {
            return false;
        }
        PackageManager pm = MasterApplication.getInstance().getPackageManager();
        // One system package is enough to mark the whole process.
        for (String pkg : process.pkgList) {
            if (isSystemPackageByManager(pm, pkg)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the process is this app's or a protected package's. */
    public static boolean isWhitelistedProcess(ActivityManager.RunningAppProcessInfo process) {
        if (process.pkgList == null) {
            return false;
        }
        String self = MasterApplication.getInstance().getPackageName();
        for (String pkg : process.pkgList) {
            // This app's own package counts, as well as any that PackageWhitelist.containsPackage
            // finds in protectedPackages.
            if (pkg.equals(self) || PackageWhitelist.containsPackage(PackageWhitelist.protectedPackages, pkg)) {
                return true;
            }
        }
        return false;
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The archive MIME type routes the file to the system's package installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the intent start from a context that is not an Activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    public static void installApkFromPath(Context context, String path) {
        installApk(context, new File(path));
    }

    public static void uninstallPackage(Context context, String packageName) {
        // The package: scheme names the app the system's uninstall screen asks about.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package that is missing or has no launcher activity gives no intent, and nothing
        // happens.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startSafely(context, intent);
        }
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            // Only ActivityNotFoundException is caught; any other failure from startActivity still
            // reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
        }
    }

    private PackageUtils() {
    }
}
