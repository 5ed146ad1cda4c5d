/*
 * Records an app's usage as a flat list of timestamps read in start/end pairs. The constructor
 * fills in the name and first install time from the package manager. addTimestamp only opens or
 * closes a pair, while setLastUpdateTime always leaves its value in an unpaired last slot.
 */
package tv.fun.master.bean;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;
import java.util.ArrayList;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.PackageUtils;

/**
 * 储存应用的使用统计信息.
 */
public final class AppUsageInfo extends AppItem implements Serializable {

    public long firstInstallTime; // APP第一次安装时间,无效为0
    public long lastUpdateTime; // 最近一次通过setLastUpdateTime记录的时间
    public ArrayList timestamps; // APP使用时间:2n个元素为一组,表示start/end时间(PS:打开次数即n)

    public AppUsageInfo(String pkgName) {
        packageName = pkgName;
        PackageManager pm = MasterApplication.getInstance().getPackageManager();
        PackageInfo info = PackageUtils.getPackageInfoSafe(pm, pkgName);
        // When no package info is found, name stays null and firstInstallTime stays 0.
        if (info != null) {
            name = PackageUtils.getAppLabel(pm, info.applicationInfo);
            firstInstallTime = info.firstInstallTime;
        } //if
        timestamps = new ArrayList();
    }

    public final void setLastUpdateTime(long timestamp) {
        // 若元素个数为奇数(最后一组只有开始时间)，先删除最后一个元素，以保证2n个元素为一组的原则
        if (!timestamps.isEmpty() && timestamps.size() % 2 == 1) {
            timestamps.remove(timestamps.size() - 1);
        } //if
        timestamps.add(timestamp);
        lastUpdateTime = timestamp;
    }

    public final void addTimestamp(long timestamp) {
        // 仅在列表为空或元素个数为奇数时加入
        if (timestamps.isEmpty() || timestamps.size() % 2 != 0) {
            timestamps.add(timestamp);
        } //if
    }
}
