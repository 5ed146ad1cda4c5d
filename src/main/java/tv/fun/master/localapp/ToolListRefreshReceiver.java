/*
 * Holds a ManagementToolFragment and, on every broadcast, tells its adapter that the data set
 * changed, so the list redraws from whatever the adapter currently holds.
 */
package tv.fun.master.localapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the tool list on any registered action; the intent content is not inspected.
 */
class ToolListRefreshReceiver extends BroadcastReceiver {
    private ManagementToolFragment fragment;

    ToolListRefreshReceiver(ManagementToolFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Uses the adapter built in onCreateView, so the receiver must not fire before the view
        // exists.
        this.fragment.adapter.notifyDataSetChanged();
    }
}
