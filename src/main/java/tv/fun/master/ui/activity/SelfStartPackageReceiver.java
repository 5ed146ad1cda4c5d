/*
 * Broadcast receiver that refreshes the self-start screen when the "local.app.getselfstartapp"
 * action arrives; any other action is ignored.
 */
package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fun.master.R;

final class SelfStartPackageReceiver extends BroadcastReceiver {
    final SelfStartManageActivity activity;

    SelfStartPackageReceiver(SelfStartManageActivity activity) { this.activity = activity; }

    @Override
    public final void onReceive(Context context, Intent intent) { if ("local.app.getselfstartapp".equals(intent.getAction())) {
            this.activity.appList = SelfStartManageActivity.loadAppList();
            // With apps present, the state map is reloaded and sorted before the adapter is
            // notified, because getView looks up each package in stateMap. The loading dialog then
            // closes and the count view is rebuilt.
            if (this.activity.appList != null && this.activity.appList.size() != 0) {
                this.activity.stateMap = SelfStartManageActivity.loadStateMap();
                this.activity.sortApps();
                this.activity.adapter.notifyDataSetChanged();
                if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                    this.activity.loadingDialog.dialog.dismiss();
                }
                this.activity.initCountView();
            } else {
                // A null or empty list replaces the whole screen with the no-apps layout.
                this.activity.setContentView(R.layout.self_start_manage_no_apps);
            }
        }
    }
}
