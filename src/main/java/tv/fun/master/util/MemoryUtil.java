/*
 * Reads memory figures and clears background apps. cleanMemory collects packages from processes
 * ranked less important than visible. It skips this app, the top task's package, home packages and
 * protected packages. It then force-stops them through a local adb shell on supported devices, and
 * in every case asks ActivityManager to kill their background processes. getTotalMemory parses
 * MemTotal from /proc/meminfo and caches it. getMemoryUsageRatio combines that total with
 * ActivityManager's available memory. The reboot helpers pass shell commands to ShellUtil.
 */
package tv.fun.master.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import tv.fun.master.MasterApplication;
import tv.fun.master.PackageWhitelist;
import tv.fun.master.b.InstalledAppsHelper;

public final class MemoryUtil {
    private static String TAG = "SuperUtil";
    /**
     * Total RAM in bytes. -1 means it has not been read yet, or the last read failed or found no
     * MemTotal line, so the next call reads the file again.
     */
    private static long cachedTotalMemory = -1;

    private static ActivityManager getActivityManager(Context context) {
    return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
  }

    private static void killProcesses(Context context, List<String> pkgList) {
    ActivityManager am = getActivityManager(context);

    for (String pkg : pkgList) {
      am.killBackgroundProcesses(pkg);
    }
  }

    /**
     * Synchronized on the class, so two cleanups never interleave their kill lists.
     */
    public static synchronized void cleanMemory(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;

        // If listing fails, the error is printed and the list stays null, so nothing is killed.
        try {
            runningProcesses = getActivityManager(context).getRunningAppProcesses();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        if (runningProcesses != null) {
            final List<String> killList = new ArrayList<>();
            final String ME = context.getPackageName();
            final Set<String> homeList = InstalledAppsHelper.INSTANCE.getHomePackages();
            // This is null when the task query fails; TextUtils.equals then matches no non-null
            // package.
            String topPackage = getTopPackage(context);

            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                Log.d(TAG, "running process name is " + process.processName + ", importance is " + process.importance);
                // Larger importance values mean less important. Only processes past visible, such
                // as service or cached ones, are collected.
                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    for (String pkg : process.pkgList) {
                        if (TextUtils.equals(pkg, ME) ||
                            TextUtils.equals(topPackage, pkg) ||
                            homeList.contains(pkg)) {
                            continue;
                        }
                        // A process can list several packages, and a package can appear in several
                        // processes. The contains check keeps each package once in the list.
                        if (!killList.contains(pkg) && !PackageWhitelist.containsPackage(PackageWhitelist.protectedPackages, pkg)) {
                            killList.add(pkg);
                        }
                    }
                }
            }

            // On supported devices each package gets both a force-stop and the background kill
            // below.
            if (MasterApplication.isSupportedDevice) {
                killAsRoot(killList);
            }

            killProcesses(context, killList);
        }
    }

    public static String getTopPackage(Context context) {
        String packageName = null;
        try {
            // Any failure yields null, including an empty task list, where get(0) throws.
            packageName = getActivityManager(context).getRunningTasks(1).get(0).topActivity.getPackageName();
        } catch (Throwable tr) {
        }
        return packageName;
    }

    private static void killAsRoot(List<String> pkgList) {
        for (String pkgName : pkgList) {
            Log.d(TAG, "killAsRoot, pkgName is " + pkgName);
            // Each package is stopped by its own shell run, sent to the adb daemon at the local
            // address on port 5555.
            ShellUtil.exec("adb -s 127.0.0.1:5555 shell am force-stop " + pkgName + " \n", false);
        }
    }

    public static long getAvailMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = getActivityManager(context);
        am.getMemoryInfo(mi);
        // availMem is in bytes.
        return mi.availMem;
    }

    public static long getTotalMemory() {
        if (cachedTotalMemory > 0) {
            return cachedTotalMemory;
        }

        BufferedReader reader = null;
        try {
            File file = new File("/proc/meminfo");
            reader = new BufferedReader(new FileReader(file));
            String line = "";
            // Only the first line whose first token is MemTotal: is used. For example, "MemTotal:
            // 2048000 kB" gives 2048000 * 1024 = 2097152000 bytes.
            while ((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line);
                if (tokenizer.hasMoreTokens()) {
                    String key = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens() && key.equalsIgnoreCase("MemTotal:")) {
                        String kilobytes = tokenizer.nextToken();
                        // Multiplying by 1024L keeps the product in long. A token that is not a
                        // valid int makes parseInt throw, and the catch leaves -1.
                        cachedTotalMemory = Integer.parseInt(kilobytes) * 1024L;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            cachedTotalMemory = -1;
        } finally {
            FileUtils.closeQuietly(reader);
        }

        return cachedTotalMemory;
    }

    public static float getMemoryUsageRatio(Context context) {
        float ratio = 0;

        long totalMemory = getTotalMemory();
        long availMemory = getAvailMemory(context);

        if (totalMemory != 0) {
            // For example, 2 GB total with 0.5 GB available gives 1 - 0.25 = 0.75.
            ratio = 1 - (float) availMemory / totalMemory;
        }
        BigDecimal bg = new BigDecimal(ratio);
        return bg.setScale(2, BigDecimal.ROUND_HALF_DOWN).floatValue();//精确到小数点后两位
    }

    public static boolean isRooted() {
        // Rooted here means an su binary exists at either of the two system paths.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static int rebootAdb() {
        try {
            // exec catches its own errors, so this returns 0 even when the command fails.
            ShellUtil.exec("adb -s 127.0.0.1:5555 reboot", false);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public static int reboot(boolean root) {
        try {
            // When root is true the command runs under su, otherwise under sh.
            ShellUtil.exec("reboot", root);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
}
