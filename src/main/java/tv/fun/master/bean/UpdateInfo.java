/*
 * Holds the fields of one update record, all public and mutable, with no logic.
 */
package tv.fun.master.bean;

/**
 * 服务端返回的应用更新信息.
 */
public final class UpdateInfo {
    public String updateType; // "none", "normal" 或 "force"
    public String packageSize;
    public String updateLog;
    public String md5;
    public String name;
    public String apkUrl;
    public int versionCode;
    public String versionName;
}
