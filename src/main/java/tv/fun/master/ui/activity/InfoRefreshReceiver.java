/*
 * On each broadcast, re-reads the IP address, and if it differs from element 1 of the shared row
 * array, writes it there and refreshes the adapter.
 */
package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

final class InfoRefreshReceiver extends BroadcastReceiver {
    BaseAdapter adapter;
    Object[] values;

    public final void onReceive(Context context, Intent intent) {
        // Both fields are set from outside, and broadcasts are ignored until both are set.
        if (this.adapter != null && this.values != null) {
            String address = DeviceInfoActivity.getIpAddress();
            // The address must not be null, since equals is called on it.
            if (!address.equals(this.values[1])) {
                this.values[1] = address;
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
