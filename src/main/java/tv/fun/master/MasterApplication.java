/*
 * Sets up app-wide state once the process starts: onCreate stores the singleton, reads version and
 * channel details, starts analytics, loads the native libraries, and builds the launcher tab array
 * from MasterConfig.launcherTabIds. Other code reaches this state through getInstance(), which
 * stays null until onCreate has run. Two static device flags stay false until initDeviceFlag() or
 * checkIsSystemApp() is called, since nothing in onCreate sets them. Two atomic counters can be
 * changed from any thread, and a static cached thread pool is shared for background work.
 */
package tv.fun.master;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import tv.fun.common.crypt.Funcrypt;
import tv.fun.master.util.DeviceInfo;
import tv.fun.master.util.PackageUtils;

/**
 * Master Application Context
 */
public class MasterApplication extends Application {

    private static final String TAG = MasterApplication.class.getSimpleName();

    private static MasterApplication instance;
    /**
     * Static and false by default; only initDeviceFlag() and checkIsSystemApp() change them, so
     * reads before those calls see false.
     */
    public static boolean isSupportedDevice = false;
    public static boolean isSystemApp = false;

    /**
     * Both counters are AtomicInteger, so updates from executor threads and the UI thread do not
     * lose increments.
     */
    private final AtomicInteger activeCount = new AtomicInteger(0);
    private final AtomicInteger progressCount = new AtomicInteger(0);

    public int versionCode;
    public String appVersion;
    public String sourceChannel;
    public final String deviceModel = Build.MODEL;

    /**
     * Cached pool: it creates threads on demand and reuses idle ones, with no upper bound on their
     * number.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * LauncherTab List
     */
    private LauncherTab[] launcherTabs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code called during the rest of onCreate can already reach the
        // application through getInstance().
        instance = this;
        versionCode = PackageUtils.getVersionCode(MasterApplication.this);
        appVersion = PackageUtils.getVersionName(this, getPackageName());
        sourceChannel = DeviceInfo.getChannel(this);
        UMConfigure.init(this, null, null, 2, null);
        // Touching Funcrypt runs its static block, which loads the "funcrypt" library before the
        // native init is invoked.
        Funcrypt.init(this);
        System.loadLibrary("scan");
        Resources res = getResources();
        // initialize launcherTab
        LauncherTab[] tabs = new LauncherTab[MasterConfig.launcherTabIds.length];
        // Tabs keep the order of the configured ids, so tabs[i] corresponds to launcherTabIds[i].
        for (int i = 0; i < MasterConfig.launcherTabIds.length; i++) {
            final int id = MasterConfig.launcherTabIds[i];
            LauncherTab tab;
            // Each id from 1 to 9 maps to a fixed view id, icon, background and title; cases 5, 6,
            // 8 and 9 also set a subtitle, and the others pass null.
            switch (id) {
                case 1:
                    tab = new LauncherTab(R.id.launcher_memory_clear, R.drawable.ic_memory_clear,
                            R.drawable.bg_memory_clear, res.getString(R.string.main_tab_memoryspeedup),
                            null);
                    break;
                case 2:
                    tab = new LauncherTab(R.id.launcher_storage_clean, R.drawable.ic_storage_clean,
                            R.drawable.bg_storage_clean, res.getString(R.string.main_tab_garbage_clean),
                            null);
                    break;
                case 3:
                    tab = new LauncherTab(R.id.launcher_speed_test, R.drawable.ic_speed_test,
                            R.drawable.bg_speed_test, res.getString(R.string.main_tab_networktest),
                            null);
                    break;
                case 4:
                    tab = new LauncherTab(R.id.launcher_app_uninstall, R.drawable.ic_app_uninstall,
                            R.drawable.bg_app_uninstall, res.getString(R.string.main_tab_appuninstall),
                            null);
                    break;
                case 5:
                    tab = new LauncherTab(R.id.launcher_safe_check, R.drawable.ic_safe_check,
                            R.drawable.bg_safe_check, res.getString(R.string.main_tab_safe_check),
                            res.getString(R.string.main_tab_safe_check_description));
                    break;
                case 6:
                    tab = new LauncherTab(R.id.launcher_app_install, R.drawable.ic_app_install,
                            R.drawable.bg_app_install, res.getString(R.string.main_tab_appinstall),
                            res.getString(R.string.main_tab_appinstall_description));
                    break;
                case 7:
                    tab = new LauncherTab(R.id.launcher_self_launch, R.drawable.ic_self_launch,
                            R.drawable.bg_self_launch, res.getString(R.string.main_tab_selfstartmanage),
                            null);
                    break;
                case 8:
                    tab = new LauncherTab(R.id.launcher_reboot_device, R.drawable.ic_reboot_device,
                            R.drawable.bg_reboot_device, res.getString(R.string.main_tab_reboot),
                            res.getString(R.string.main_tab_reboot_subtitle));
                    break;
                case 9:
                    tab = new LauncherTab(R.id.launcher_device_info, R.drawable.ic_device_info,
                            R.drawable.bg_device_info, res.getString(R.string.device_info_title),
                            res.getString(R.string.device_info_description));
                    break;
                default:
                    // Any id outside 1..9 throws inside onCreate and stops the app from starting,
                    // so an id added to MasterConfig needs a matching case here.
                    throw new IllegalArgumentException("Invalid index: " + id);
            }
            tabs[i] = tab;
        }
        // Published only after every tab is built, so getLauncherTabs() returns either null
        // (before onCreate) or the full array.
        launcherTabs = tabs;
    }

    /**
     * Get launcherTabs
     *
     * @return the tab array
     */
    public final LauncherTab[] getLauncherTabs() {
        // Returns the field itself, so a caller that writes into the array changes the tabs that
        // every other caller sees.
        return launcherTabs;
    }

    /**
     * init Device Flag
     */
    public static void initDeviceFlag() {
        isSupportedDevice = PackageUtils.hasAdbPermission();
    }

    /**
     * check is install app as system app
     */
    public final void checkIsSystemApp() {
        isSystemApp = PackageUtils.isSystemPackage(this, getPackageName());
        Log.d(TAG, "checkIsSystemApp:" + isSystemApp);
    }

    /**
     * Get Instance
     *
     * @return instance
     */
    public static MasterApplication getInstance() {
        return instance;
    }

    /**
     * Reset active count
     */
    public final void resetActiveCount() {
        activeCount.set(0);
    }

    /**
     * Add active click count
     *
     * @param count count number
     */
    public final void addActiveCount(int count) {
        // A count of 0 counts as one click, so starting from 5, addActiveCount(0) gives 6 and
        // addActiveCount(3) then gives 9; a negative count lowers the total.
        if (count == 0) {
            activeCount.addAndGet(1);
        } else {
            activeCount.addAndGet(count);
        }
    }

    /**
     * Get active click count
     *
     * @return count
     */
    public final int getActiveCount() {
        return activeCount.get();
    }

    /**
     * Get progress count
     *
     * @return count
     */
    public final int getProgressCount() {
        return progressCount.get();
    }

    /**
     * Set progress count
     *
     * @param count count number
     */
    public final void setProgressCount(int count) {
        progressCount.set(count);
    }

}
