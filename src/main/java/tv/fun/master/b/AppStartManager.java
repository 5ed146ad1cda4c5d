/*
 * Singleton that finds the installed non-system apps with receivers for the boot-completed
 * broadcast, grouped by package. It also counts the packages that have at least one receiver not
 * disabled. refreshAsync runs the scan on the application executor. The scan builds a fresh
 * package-name list and package-to-receivers map, then replaces both fields and updates the count.
 * Changes are announced with local broadcasts: one when the list is loaded, and
 * "self.start.changed" each time the count is set. removeApp drops one package and lowers the
 * count when that package was counted.
 */
package tv.fun.master.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.fun.master.MasterApplication;
import tv.fun.master.PackageWhitelist;
import tv.fun.master.bean.LaunchInfo;
import tv.fun.master.util.CollectionUtil;
import tv.fun.master.util.PackageUtils;

public enum AppStartManager {

    INSTANCE;

    private final static String TAG = AppStartManager.class.getSimpleName();
    /**
     * Number of packages with at least one receiver not in the disabled state. It is set by each
     * load and by removeApp.
     */
    private int      selfStartCount = 0;
    /** 应用列表 */
    public  ArrayList      appList;
    /** 根据包名获取应用 */
    private HashMap appsByPackage;

    /* 获取APP列表 */
    public final List getAppList() {
        return appList;
    }

    /* 根据包名获取应用 */
    public final Map getAppsByPackage() {
        return appsByPackage;
    }

    /* 异步刷新 */
    public final void refreshAsync() {
        // The load runs on MasterApplication.executor, not on the caller's thread.
        MasterApplication.executor.execute(new RefreshAppListRunnable(this));
    }

    /* 加载自启动应用广播列表 */
    public final void loadSelfStartApps() {
        Log.d(TAG, "getSelfAppList begin");
        Context      context = MasterApplication.getInstance();
        PackageManager                  pm           = context.getPackageManager();
        Intent                          intent       = new Intent(Intent.ACTION_BOOT_COMPLETED);
        ArrayList<String>   packageNames = new ArrayList<String>();
        HashMap<String, List<LaunchInfo>> appsByPackage = new HashMap<String, List<LaunchInfo>>();
        // GET_DISABLED_COMPONENTS includes receivers that are already disabled, so they are listed
        // with their disabled state.
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
        /* 本应用包名 */
        String        selfPackageName = context.getPackageName();
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo info        = resolveInfo.activityInfo;
            String       packageName = info.packageName;
            // 包名过滤
            if (PackageUtils.isSystemApp(info.applicationInfo)
                    || selfPackageName.equals(packageName)
                    || PackageWhitelist.containsPackage(PackageWhitelist.selfPackages, packageName)) {
                continue;
            }
            /* 应用信息类 */
            LaunchInfo launchInfo = new LaunchInfo();
            launchInfo.packageName = packageName;
            launchInfo.className = info.name;
            launchInfo.name = resolveInfo.loadLabel(pm).toString();
            launchInfo.componentName = new ComponentName(packageName, info.name);

            try {
                // A receiver never changed by the user reports COMPONENT_ENABLED_STATE_DEFAULT.
                // That counts as enabled, because only the disabled state is checked later.
                launchInfo.enabledState = pm.getComponentEnabledSetting(launchInfo.componentName);
            } catch (Throwable e) {
                // If the state cannot be read, the receiver is treated as disabled.
                launchInfo.enabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }

            launchInfo.icon = info.applicationInfo.loadIcon(pm);

            // A package with several boot receivers gets one entry in packageNames, in the order
            // first seen, and all of its receivers in its map list. For example, two receivers in
            // one package give one name and a list of two.
            if (appsByPackage.containsKey(packageName)) {
                List<LaunchInfo> appList = appsByPackage. get(packageName);
                appList.add(launchInfo);
            } else {
                List<LaunchInfo> appList = new ArrayList<LaunchInfo>();
                appList.add(launchInfo);
                appsByPackage.put(packageName, appList);
                packageNames.add(packageName);
            }
        }

        // Both collections are filled in locals and only assigned once complete.
        this.appList = packageNames;
        this.appsByPackage = appsByPackage;
        // This must follow the assignments, because updateSelfStartCount reads both fields.
        updateSelfStartCount();
        Log.d(TAG, "getSelfAppList end");
        // 本地广播发送
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("local.app.getselfstartapp"));


    }

    /**
     * 设置自启动应用数量
     *
     * @param count 自启动应用数量
     */
    public final void setSelfStartCount(int count) {
        // The broadcast is sent on every call, even when the count is unchanged.
        selfStartCount = count;
        // 本地广播发送
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(MasterApplication.getInstance());

        Intent intent = new Intent("self.start.changed");
        lbm.sendBroadcast(intent);
    }

    /**
     * 获取自启动应用数量
     *
     * @return 自启动应用数量
     */
    public final int getSelfStartCount(){
        return selfStartCount;
    }

    private void updateSelfStartCount(){
        int count = 0;
        // Needs appList to be non-null, so it only works after a load.
        int listCount = appList.size();
        for(int i = 0; i<listCount; ++i){
            // A package counts once if at least one of its receivers is not disabled.
            if(hasEnabledComponent((String)appList.get(i))){
                ++count;
            }
        }

        setSelfStartCount(count);
    }

    private boolean hasEnabledComponent(String packageName){

        boolean hasEnabledComponent = false;

        // Each name in appList has a map entry from the same load, so the lookup finds a list.
        List<LaunchInfo> componentList = (List<LaunchInfo>)appsByPackage.get(packageName);
        int count = componentList.size();
        for(int i = 0; i < count; ++i){
            LaunchInfo launchInfo = componentList.get(i);
            // The default and enabled states both count as enabled.
            if(launchInfo.enabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
                hasEnabledComponent = true;
                break;
            }
        }

        return hasEnabledComponent;
    }

    public final void removeApp(String packageName) {
        // Before the first load there is no list to remove from.
        if (appsByPackage != null && appsByPackage.containsKey(packageName)) {
            // Read before the entry is removed, since the check needs the package's receiver list.
            boolean hasEnabledComponent = hasEnabledComponent(packageName);
            // 移除特定包名
            PackageNameMatcher matcher = new PackageNameMatcher(packageName);
            // New collections replace the fields instead of being edited in place, so a list
            // returned earlier by getAppList keeps its old contents.
            ArrayList<String> appList = new ArrayList<String>(this.appList);
            CollectionUtil.removeMatching(appList, matcher);
            this.appList = appList;
            HashMap<String, List<LaunchInfo>> hashmap = new HashMap<String, List<LaunchInfo>>(appsByPackage);
            hashmap.remove(packageName);
            this.appsByPackage = hashmap;
            if (hasEnabledComponent) {
                // For example, with a count of 3, removing a package that has one enabled receiver
                // sets 2 and broadcasts the change.
                setSelfStartCount(selfStartCount - 1);
            }
        }
    }

    /* 刷新APP列表 */
    public final void refresh() {
        // Same as refreshAsync: the list is reloaded off the calling thread.
        refreshAsync();
    }

    /* 清除数据 */
    public final void clear() {
        // Clears in place, so lists handed out earlier become empty too. selfStartCount is left as
        // it was.
        if (appList != null) {
            appList.clear();
        }
        if (appsByPackage != null) {
            appsByPackage.clear();
        }
    }
}
