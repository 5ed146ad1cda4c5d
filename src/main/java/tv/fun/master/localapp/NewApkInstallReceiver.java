/*
 * On a package install, updates LocalAppsUpdateActivity when the activity lists that package. It
 * raises the refresh flag, shows the updated badge and sets the row button to the open text, all
 * through the activity's static helpers. Other actions and packages change nothing.
 */
package tv.fun.master.localapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fun.master.R;

/**
 * Receives system PACKAGE_ADDED broadcasts; the package name comes from the scheme-specific part
 * of the package: URI.
 */
class NewApkInstallReceiver extends BroadcastReceiver {
    private LocalAppsUpdateActivity activity;

    NewApkInstallReceiver(LocalAppsUpdateActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // PACKAGE_ADDED intents carry a package: URI, and its scheme-specific part is the bare
            // package name, so package:a.b.c yields a.b.c.
            String packageName = intent.getData().getSchemeSpecificPart();
            // Installs of apps outside this screen's list are ignored; a match marks the row
            // updated and asks onResume to recheck.
            if (LocalAppsUpdateActivity.containsPackage(this.activity, packageName)) {
                LocalAppsUpdateActivity.markNeedsRefresh(this.activity, true);
                LocalAppsUpdateActivity.showUpdatedBadge(this.activity, packageName);
                LocalAppsUpdateActivity.setItemButtonText(this.activity, packageName, R.string.update_item_open);
            }
        }
    }
}
