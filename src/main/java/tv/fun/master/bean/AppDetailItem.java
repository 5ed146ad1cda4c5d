/*
 * Plain data holder that adds size, path, icon and version fields to the name and package from
 * AppItem.
 */
package tv.fun.master.bean;

import android.graphics.drawable.Drawable;

/**
 * 用于保存APP项目数据的对象,继承自AppItem.
 */
public final class AppDetailItem extends AppItem {
    public long size;
    public String path;
    public Drawable icon;
    public int versionCode;
    public String appVersion;
}
