/*
 * Static entry points for the self-update flow. checkUpdate builds a JSON body with the channel,
 * version code and package name and runs UpdateCheckTask. That task parses the reply with
 * parseUpdateInfo and, when an update exists, calls showUpdateDialog with the path from
 * getApkPath. The same fixed file name is used for saving, installing and clearing: in the
 * external cache when storage is mounted, otherwise in the internal cache. clearCache deletes that
 * file when its version is not newer than the installed app.
 */
package tv.fun.master.c;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fun.master.MasterApplication;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.bean.UpdateInfo;
import tv.fun.master.util.DialogUtil;
import tv.fun.master.util.PackageUtils;

/**
 * 应用更新管理API
 */
public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Reset to false at each checkUpdate and set to true in installApk just before installation
     * starts.
     */
    private static boolean cacheCleared = false;

    /**
     * 检查应用更新
     */
    public static final void checkUpdate(final Activity activity, final boolean isSilent, final boolean showFeedback) {
        cacheCleared = false;
        int channel = getChannel();
        int versionCode = PackageUtils.getVersionCode(activity);
        String json = buildRequestJson(channel, versionCode);
        new UpdateCheckTask(activity, "https://ota.example/ottauth-service/app/outgoing/update/index", json, isSilent,
                showFeedback).executeOnExecutor(MasterApplication.executor, new Void[0]);
    }

    // 获取渠道号
    private static int getChannel() {
        int channel = 0;
        try {
            final String ch = MasterApplication.getInstance().sourceChannel;
            // A null or non-numeric sourceChannel throws NumberFormatException, which leaves the
            // channel at 0.
            channel = Integer.valueOf(ch);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } //try
        return channel;
    }

    /**
     * Produces an object with the keys channel, verCode and pkgName; for example, channel 3 and
     * version 12 give channel:3 and verCode:12. A JSONException returns null as the request body.
     */
    private static String buildRequestJson(int channel, int versionCode) {
        JSONObject json = new JSONObject();
        String data = null;
        try {
            json.put(KEY_CHANNEL, channel);
            json.put(KEY_VERSION_CODE, versionCode);
            json.put(KEY_PACKAGE_NAME, MasterApplication.getInstance().getPackageName());
            data = json.toString();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } //if
        return data;
    }

    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_VERSION_CODE = "verCode";
    private static final String KEY_PACKAGE_NAME = "pkgName";

    public static final void showToast(int resId) {
        DialogUtil.showToast(MasterApplication.getInstance(), resId);
    }

    /**
     * 显示APP有新版本时的升级提示 Dialog.该 Dialog 带有下载APP并安装的功能.
     * 
     * @param activity 调用该方法的Activity
     * @param info 新APP包的信息
     * @param savePath 保存下载的APP包的路径，如果该路径已经存在且md5匹配，则会跳过下载
     */
    public static void showUpdateDialog(final Activity activity, UpdateInfo info, final String savePath) {
        UpdateDialogController controller;
        // The controller owns the dialog and its download task; this method keeps no reference to
        // it.
        controller = new UpdateDialogController(activity, info, savePath);
        controller.show();
    }

    /**
     * 清除缓存目录中版本号不高于已安装版本的apk文件
     */
    public static void clearCache() {
        // 清除ExternalCacheDir下缓存包
        deleteOldApk(MasterApplication.getInstance().getExternalCacheDir());
        // 清除InnerCacheDir下缓存包
        deleteOldApk(MasterApplication.getInstance().getCacheDir());
    }

    /**
     * 删除targetDir下的老的apk(verCode<= 当前app的verCode)
     * 
     * @param targetDir apk文件所在目录
     */
    private static void deleteOldApk(File targetDir) {
        // Any exception while reading the archive or comparing versions is swallowed, and the file
        // is then kept.
        try {
            // This is the same fixed name getApkPath uses, so it targets the file a previous
            // update saved.
            File file = new File(targetDir, "tv.fun.master.apk");
            MasterApplication app = MasterApplication.getInstance();
            String archiveFilePath = file.getAbsolutePath();
            int verCode = InstalledAppsHelper.getArchiveInfo(app, archiveFilePath).versionCode;
            // Example: with installed version 12, a cached APK of version 12 or lower is deleted
            // and one of version 13 is kept.
            if (PackageUtils.getVersionCode(app) >= verCode) {
                // 删除这个版本的apk
                file.delete();
            }
        } catch (Exception e) {
            // 如果清除失败，也无所谓
        }
    }

    /**
     * 获取应用更新包的存储路径,位于ExternalCacheDir目录或InnerCacheDir目录下
     * 
     * @return 相应的应用更新包的存储路径
     */
    public static String getApkPath() {
        File parentDir = null;
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有SDCard挂载时使用外部缓存目录
            parentDir = MasterApplication.getInstance().getExternalCacheDir();
        }//if
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // is the fallback in both cases.
        if (parentDir == null) {
            parentDir = MasterApplication.getInstance().getCacheDir();
        }//if
        File file = new File(parentDir, "tv.fun.master.apk");
        return file.getAbsolutePath();
    }

    /**
     * 修改apk文件权限后进行安装
     * 
     * @param apkPath apk文件路径
     */
    public static final void installApk(Context context, String apkPath) {
        Process process = null;
        try {
            // Makes the file world-readable so the package installer, which runs in another
            // process, can read an APK from the app's private cache.
            String[] command = {"chmod", "644", apkPath};
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }//try
        finally {
            if (process != null) {
                process.destroy();
            }
        }//finally
        // A failed chmod is only logged; installation is still attempted.
        cacheCleared = true;
        PackageUtils.installApkFromPath(context, apkPath);
    }

    private static JSONObject parseJson(String json) {
        JSONObject jsonObject = null;
        // Null, empty and the literal text "null" all give null, which parseUpdateInfo passes on
        // as a null result.
        if (json != null && json.length() != 0 && !json.equals("null")) {
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }//try
        }//if
        return jsonObject;
    }

    /**
     * 解析服务端返回的更新信息
     * 
     * @param json 服务端返回的json
     * @param updatePref 是否将json保存到SharedPreferences
     * @return 更新信息,无法解析时返回null
     */
    protected static UpdateInfo parseUpdateInfo(String json, boolean updatePref) {
        UpdateInfo updateInfo = null;
        JSONObject upJson = parseJson(json);
        if (upJson != null) {
            // A missing retCode reads as -1 and, like any value other than 200, yields an
            // UpdateInfo of type "none" instead of null.
            int retCode = upJson.optInt("retCode", -1);
            if (retCode != 200) {
                // 服务端返回结果错误
                updateInfo = new UpdateInfo();
                updateInfo.updateType = "none";
            } else {
                JSONObject result = upJson.optJSONObject("result");
                // retCode 200 without a result object leaves updateInfo null, so callers treat it
                // like a failed request.
                if (result != null) {
                    updateInfo = new UpdateInfo();
                    updateInfo.packageSize = result.optString("pkgSize");
                    updateInfo.updateLog = result.optString("updateLog");
                    updateInfo.md5 = result.optString("md5");
                    updateInfo.name = result.optString("name");
                    String url = result.optString("apkUrl");
                    // Only %3A and %2F are decoded, so a%2Fb%3Ac becomes a/b:c; other escapes stay
                    // as they are.
                    if (url.contains("%3A")) {
                        url = url.replace("%3A", ":");
                    }
                    if (url.contains("%2F")) {
                        url = url.replace("%2F", "/");
                    }
                    updateInfo.apkUrl = url;
                    updateInfo.versionCode = result.optInt("verCode");
                    updateInfo.versionName = result.optString("verName");
                    String type = "normal";
                    // Only an isForcedUpdate value of 1 marks a forced update; a missing or any
                    // other value means "normal".
                    if (result.optInt("isForcedUpdate") == 1) {
                        type = "force";
                    }//if
                    updateInfo.updateType = type;
                    // The whole raw reply is stored, not just the parsed fields.
                    if (updatePref) {
                        MasterApplication
                                .getInstance()
                                .getSharedPreferences("UPDATE_FILE", Context.MODE_MULTI_PROCESS)
                                .edit()
                                .putString("UPDATE_JSON", json)
                                .commit();
                    }//if
                }//if
            }//if
        }//if
        return updateInfo;
    }

}
