package tv.fun.master.localapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fun.master.R;

/**
 * Receives system PACKAGE_ADDED broadcasts; the package name comes from the scheme-specific part
 * of the package: URI.
 */
class LocalAppsUpdateActivity$NewApkInstallReceiver extends BroadcastReceiver {
    private LocalAppsUpdateActivity activity;

    private LocalAppsUpdateActivity$NewApkInstallReceiver(LocalAppsUpdateActivity activity) {
        this.activity = activity;
    }

    LocalAppsUpdateActivity$NewApkInstallReceiver(LocalAppsUpdateActivity activity, byte b) {
        this(activity);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            String dataString = intent.getData().getSchemeSpecificPart();
            // Installs of apps outside this screen's list are ignored; a match marks the row
            // updated and asks onResume to recheck.
            if (LocalAppsUpdateActivity.containsPackage(this.activity, dataString)) {
                LocalAppsUpdateActivity.markNeedsRefresh(this.activity, true);
                LocalAppsUpdateActivity.showUpdatedBadge(this.activity, dataString);
                LocalAppsUpdateActivity.setItemButtonText(this.activity, dataString, R.string.update_item_open);
            }
        }
    }
}
