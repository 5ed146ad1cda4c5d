/*
 * Keeps in-memory app data in step with package installs and removals. Each PACKAGE_REMOVED or
 * PACKAGE_ADDED broadcast that is not part of a replacement hands a task to the shared executor
 * when AppListManager has a listener. It then updates InstalledAppsManager directly on the
 * receiving thread: removal edits its list, map and count, and addition reloads it.
 */
package tv.fun.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import tv.fun.master.MasterApplication;

import unnamed.AppListManager;
import unnamed.PackageRemovedTask;
import unnamed.PackageAddedTask;
import unnamed.InstalledAppsManager;
import unnamed.PackageNameFilter;
import unnamed.ListFilters;

/**
 * Reacts to packages being installed or removed.
 */

public class LocalAppsObserver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The package name is the scheme-specific part of the package data URI the broadcast
        // carries.
        String packageName = intent.getData().getSchemeSpecificPart();

        //更新应用,先删再装
        if(intent.getBooleanExtra(Intent.EXTRA_REPLACING,false)){
            return ;
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
        {
            AppListManager appListManager = AppListManager.INSTANCE;
            if (appListManager.listener != null)
            {
                MasterApplication.executor.execute(new PackageRemovedTask(appListManager, packageName));
            }

            InstalledAppsManager appsManager = InstalledAppsManager.INSTANCE;
            // Only packages already in the map are handled; unknown ones leave list, map and count
            // unchanged.
            if (appsManager.appsByPackage.containsKey(packageName))
            {
                // Read before the package leaves the list and map, then used to decide whether
                // count drops by one.
                boolean counted = appsManager.isCounted(packageName);
                // Work on copies and swap them in instead of changing the shared collections
                ArrayList apps = appsManager.apps;
                PackageNameFilter filter = new PackageNameFilter(packageName, (byte) 0);
                ArrayList list = new ArrayList(apps);
                ListFilters.removeMatching(list, filter);
                // The reference is swapped only after the copy is fully edited, and the old list
                // is left as it was for anyone still holding it; the map below follows the same
                // pattern.
                appsManager.apps = list;
                HashMap appsByPackage = appsManager.appsByPackage;
                HashMap map = new HashMap(appsByPackage);
                map.remove(packageName);
                appsManager.appsByPackage = map;
                if (counted)
                {
                    appsManager.setCount(appsManager.count - 1);
                }
            }


        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action))
        {

            AppListManager appListManager = AppListManager.INSTANCE;
            if (appListManager.listener != null)
            {
                MasterApplication.executor.execute(new PackageAddedTask(appListManager, packageName));
            }

            InstalledAppsManager.INSTANCE.reload();

        }
    }

}
