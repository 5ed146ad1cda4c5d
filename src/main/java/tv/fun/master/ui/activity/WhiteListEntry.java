/*
 * Holds one installed package for the white list and loads its icon and label from the package
 * manager once, at construction, so binding rows does not load them again.
 */
package tv.fun.master.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

final class WhiteListEntry {
    public final Drawable icon;
    public final PackageInfo packageInfo;
    public final CharSequence label;

    public WhiteListEntry(PackageManager packageManager, PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        this.icon = packageInfo.applicationInfo.loadIcon(packageManager);
        this.label = packageInfo.applicationInfo.loadLabel(packageManager);
    }
}
