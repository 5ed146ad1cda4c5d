/*
 * Turns one fastjson object into an app entry that carries two lists of leftover folders. Each
 * list is comma-separated in the JSON and mapped through FileUtils.toExternalPaths. When the
 * temp-folder field is empty and PackageWhitelist.containsPackage accepts the package, a single
 * default folder is used instead. Any exception during parsing yields null instead of a
 * half-filled object.
 */
package tv.fun.master.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import tv.fun.master.MasterApplication;
import tv.fun.master.PackageWhitelist;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.FileUtils;

public final class AppClearInfo extends AppItem {

    /* 卸载残留和安装残留使用的文件夹 */
    public String[] uninstallFolders;
    public String[] tempFolders;

    public static final int UNINSTALL_FOLDERS = 0; // 卸载残留目录
    public static final int TEMP_FOLDERS = 1;      // 安装后多余目录

    /**
     * 解析json对象，提取并生成相应的对象
     * 
     * @param json json对象
     * @return 解析失败时返回null
     */
    public static AppClearInfo parseAppClearInfo(JSONObject json) {
        AppClearInfo item = new AppClearInfo();
        MasterApplication.getInstance();
        try {
            final String pkgName = json.getString(KEY_PACKAGE_NAME);
            item.packageName = pkgName;
            item.name = json.getString(KEY_APP_NAME);
            // Example: "a,b" splits into two entries before path conversion; a value that
            // FormatUtil.isEmpty rejects leaves the array null.
            String str = json.getString(KEY_UNINSTALL_FOLDER);
            if (!FormatUtil.isEmpty(str)) {
                item.uninstallFolders = str.split(",");
                item.uninstallFolders = FileUtils.toExternalPaths(item.uninstallFolders);
            } //if
            str = json.getString(KEY_TEMP_FOLDER);
            if (!FormatUtil.isEmpty(str)) {
                item.tempFolders = str.split(",");
                item.tempFolders = FileUtils.toExternalPaths(item.tempFolders);
            } //if
            // 若TempFolder为空，但包名在列表中，则加入funtv目录
            if(FormatUtil.isEmpty(str)) {
                if(PackageWhitelist.containsPackage(PackageWhitelist.signatureHashes, pkgName)) {
                    item.tempFolders = FileUtils.toExternalPaths(new String[] { "funtv" });
                }
            }
        } catch (Exception e) {
            Log.e("AppClearInfo", "parseAppClearInfo failed", e);
            item = null;
        }
        return item;
    }

    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_TEMP_FOLDER = "appTempFolder";
    private static final String KEY_UNINSTALL_FOLDER = "appUninstallFolder";
}
