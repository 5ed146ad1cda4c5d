/*
 * Holds an APK's package name, label and version as passed to the constructor. Package name and
 * version code are public fields; the label and version name are private.
 */
package tv.fun.master.bean;

/**
 * 安装包(APK文件)的包名、应用名称和版本.
 */
public final class AppEntry {
    public String packageName; // 包名
    private String appName; // 应用名称
    public int versionCode; // 版本号
    private String versionName; // 版本名称

    public AppEntry(String packageName, String appName, int versionCode, String versionName) {
        this.packageName = packageName;
        this.appName = appName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
