/*
 * Reads and writes the cleaner's user settings and bookkeeping values in the shared preferences
 * file "master", and each setter commits synchronously. Flags are stored as ints 1 or 0 and read
 * back as booleans that default to on when absent. Long values such as timestamps and the
 * cleaned-size total default to 0. All members are static, so callers never need the INSTANCE
 * constant.
 */
package tv.fun.master.b;

import android.content.Context;

import tv.fun.master.MasterApplication;
import tv.fun.master.MasterConfig;

public enum CleanSettings {
    INSTANCE;

    // 定时清理设置
    public static void setRegularClear(boolean opened) {
        MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .edit().putInt("settings_regular_clear", (opened ? 1 : 0)).commit();
    }

    public static boolean isRegularClear() {
        // When MasterConfig.enabledFlag is false this reports off whatever is stored.
        // setRegularClear still writes the value, so the stored choice shows again once the flag
        // is true.
        if (!MasterConfig.enabledFlag) {
            return false;
        }
        return MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .getInt("settings_regular_clear", 1) == 1;
    }


    // 显示提示信息
    public static void setShowTips(boolean opened) {
        MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .edit().putInt("settings_show_tips", (opened ? 1 : 0)).commit();
    }

    public static boolean isShowTips() {
        // Same gate as isRegularClear: a false enabledFlag hides the stored value without changing
        // it.
        if (!MasterConfig.enabledFlag) {
            return false;
        }
        return MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .getInt("settings_show_tips", 1) == 1;
    }

    public static void setCleanResidue(boolean opened) {
        MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .edit().putInt("settings_clean_residue", (opened ? 1 : 0)).commit();
    }

    public static boolean isCleanResidue() {
        // Unlike the two flags above, this one and isDeleteApkAfterInstall are not gated by
        // MasterConfig.enabledFlag.
        return MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .getInt("settings_clean_residue", 1) == 1;
    }

    public static void setDeleteApkAfterInstall(boolean opened) {
        MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .edit().putInt("delete_apk_after_install", (opened ? 1 : 0)).commit();
    }

    public static boolean isDeleteApkAfterInstall() {
        return MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .getInt("delete_apk_after_install", 1) == 1;
    }

    
    public static void setLastManualClearMemoryTime(long ms) {
        putLongSetting(LAST_MANUAL_CLEAR_MEMORY_TIME, ms);
    }

    public static long getLastManualClearMemoryTime() {
        return getLongSetting(LAST_MANUAL_CLEAR_MEMORY_TIME);
    }

    public static void setLastOneKeyClearTime(long ms) {
        putLongSetting(LAST_ONE_KEY_CLEAR_TIME, ms);
    }

    public static long getLastOneKeyClearTime() {
        return getLongSetting(LAST_ONE_KEY_CLEAR_TIME);
    }

    /**
     * The renderer string goes to DEVICE_RENDERER_PREFERENCES_NAME opened in private mode. That
     * constant names the same "master" file that the other settings open in multi-process mode.
     */
    public static void setDeviceGpuRenderer(String renderer) {
        MasterApplication.getInstance()
                .getSharedPreferences(DEVICE_RENDERER_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString("device_gpu_renderer", renderer).commit();
    }

    /**
     * Returns an empty string when no renderer has been stored yet.
     */
    public static String getDeviceGpuRenderer() {
        return MasterApplication.getInstance()
                .getSharedPreferences(DEVICE_RENDERER_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString("device_gpu_renderer", "");
    }

    public static void setReportAliveTimestamp(long ms) {
        putLongSetting(REPORT_ALIVE_TIMESTAMP, ms);
    }

    public static long getReportAliveTimestamp() {
        return getLongSetting(REPORT_ALIVE_TIMESTAMP);
    }

    public static long getTotalCleanedSize() {
        return getLongSetting(TOTAL_CLEANED_SIZE);
    }

    /**
     * Adds size to the stored running total: with 1000 stored and size 250, 1250 is committed. A
     * negative size lowers the total.
     */
    public static void addTotalCleanedSize(long size) {
        long cleaned = getLongSetting(TOTAL_CLEANED_SIZE);
        cleaned += size;
        putLongSetting(TOTAL_CLEANED_SIZE, cleaned);
    }

    public static void setLastDeeplyCleanTime(long ms) {
        putLongSetting(LAST_DEEPLY_CLEAN_TIME, ms);
    }

    public static long getLastDeeplyCleanTime() {
        return getLongSetting(LAST_DEEPLY_CLEAN_TIME);
    }

    public static long getLastReportDeviceInfoTime() {
        return getLongSetting(LAST_REPORT_DEVICE_INFO_TIME);
    }

    public static void setLastReportDeviceInfoTime(long time) {
        putLongSetting(LAST_REPORT_DEVICE_INFO_TIME, time);
    }



    /**
     * commit() writes synchronously and returns only after the write, unlike apply().
     */
    private static void putLongSetting(String key, long val) {
        MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .edit().putLong(key, val).commit();
    }

    /**
     * A missing key reads as 0, so an unset timestamp or total comes back as 0.
     */
    private static long getLongSetting(String key) {
        return MasterApplication.getInstance()
                .getSharedPreferences("master", Context.MODE_MULTI_PROCESS)
                .getLong(key, 0);
    }

    private static final String LAST_MANUAL_CLEAR_MEMORY_TIME = "last_manual_clear_memory_time";
    private static final String LAST_ONE_KEY_CLEAR_TIME = "last_one_key_clear_time";
    /**
     * The same file name as the other settings; only the two renderer methods use this constant.
     */
    private static final String DEVICE_RENDERER_PREFERENCES_NAME = "master";
    private static final String REPORT_ALIVE_TIMESTAMP = "report_alive_timestamp";
    private static final String TOTAL_CLEANED_SIZE = "total_cleaned_size";
    private static final String LAST_DEEPLY_CLEAN_TIME = "last_deeply_clean_time";
    private static final String LAST_REPORT_DEVICE_INFO_TIME = "last_report_device_info_time";

}
