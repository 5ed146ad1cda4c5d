package tv.fun.master.bean;

/**
 * An APK to download: where it is and its MD5, plus the version details of an update.
 */
public final class UpdateInfo {

    public String apkUrl;
    public String md5;
    public String name;
    public String packageSize;
    public String updateLog;
    public String updateType;
    public int versionCode;
    public String versionName;
}
