/*
 * Turns download broadcasts for one package, named by extra_package, into row updates on
 * LocalAppsUpdateActivity through its static helpers. A state-change broadcast acts only when
 * extra_state is 5. A progress broadcast sets the row's progress and switches its button to the
 * loading text. Any other action is ignored.
 */
package tv.fun.master.localapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fun.master.R;

import unnamed.AppInstaller;

/**
 * Receives download events from the local broadcast bus and mirrors them onto the activity's list
 * row and detail button.
 */
class ApkDownloadStatusReceiver extends BroadcastReceiver {
    private LocalAppsUpdateActivity activity;

    ApkDownloadStatusReceiver(LocalAppsUpdateActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packagename = intent.getStringExtra("extra_package");
        if ("action_download_state_changed".equals(action)) {
            // A state value of 5 is treated as download complete: the bar is hidden, the button
            // reads install, and installation starts right away.
            if (5 == intent.getIntExtra("extra_state", 0)) {
                // The row is driven to 100 before the button changes, so the bar shows full at the
                // moment install begins.
                LocalAppsUpdateActivity.setItemProgress(this.activity, packagename, 100);
                LocalAppsUpdateActivity.setItemButtonText(this.activity, packagename, R.string.update_item_install);
                // Install is started by package name on the receiver's thread, after the row
                // already shows the install text.
                AppInstaller.install(packagename);
            }
        } else if ("action_download_progress_changed".equals(action)) {
            // A missing progress extra reads as 0, which shows an empty bar.
            int progress = intent.getIntExtra("extra_progress", 0);
            LocalAppsUpdateActivity.setItemProgress(this.activity, packagename, progress);
            LocalAppsUpdateActivity.setItemButtonText(this.activity, packagename, R.string.update_item_loading);
        }
    }
}
