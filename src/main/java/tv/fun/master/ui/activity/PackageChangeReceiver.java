/*
 * Reacts to package broadcasts for StoragePackagesActivity and ignores sticky replays and null
 * intents. A package-added broadcast passes its package name to the adapter, which refreshes the
 * selected row if the names match; any other action reloads the whole package list.
 */
package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageChangeReceiver extends BroadcastReceiver {
    final StoragePackagesActivity activity;

    PackageChangeReceiver(StoragePackagesActivity storagePackagesActivity) {
        this.activity = storagePackagesActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast() && intent != null) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                this.activity.adapter.onPackageAdded(intent.getData().getSchemeSpecificPart());
            } else {
                this.activity.loadPackages();
            }
        }
    }
}
