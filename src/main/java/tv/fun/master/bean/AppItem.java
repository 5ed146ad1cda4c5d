/*
 * Base holder for the package name and display name shared by the app item classes.
 */
package tv.fun.master.bean;

/**
 * APP条目的基类,保存应用名称和包名.
 */
public class AppItem {
    public String packageName;
    public String name;
}
