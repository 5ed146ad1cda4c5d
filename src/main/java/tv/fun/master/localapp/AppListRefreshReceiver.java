/*
 * On any broadcast, fetches the current app list from the AppManager singleton, sets it as
 * MyAppLayout's adapter list and redraws. The intent's action and contents are never examined.
 */
package tv.fun.master.localapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import unnamed.AppManager;

/**
 * Reloads the app list from AppManager on any broadcast and hands the new list to the adapter.
 */
class AppListRefreshReceiver extends BroadcastReceiver {
    private MyAppLayout layout;

    AppListRefreshReceiver(MyAppLayout layout) {
        this.layout = layout;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        List data = AppManager.getInstance().getAppList();
        // The adapter's list reference is swapped before notifying so the redraw reads fresh data.
        this.layout.adapter.appList = data;
        this.layout.adapter.notifyDataSetChanged();
    }
}
