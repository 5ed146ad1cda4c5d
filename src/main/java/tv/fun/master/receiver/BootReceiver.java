/*
 * Handles two system broadcasts. On boot it stamps NetworkMonitor's last change time and then
 * starts GuardService through init. On a connectivity change it passes the current connected state
 * to NetworkMonitor. init is public and static so that GuardService can be started without a
 * broadcast.
 */
package tv.fun.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import tv.fun.master.b.NetworkMonitor;
import tv.fun.master.service.GuardService;
import tv.fun.master.util.NetworkUtils;

/**
 * Starts the guard service when the device has booted (the launcher calls init at start too), and
 * hands the system's connectivity changes to NetworkMonitor: 1 connected, 2 disconnected.
 */
public class BootReceiver extends BroadcastReceiver {

    public static void init(Context context) {
        // startService with the same explicit component can be repeated; a running service gets
        // onStartCommand again and no second instance is made.
        context.startService(new Intent(context, GuardService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The connectivity changes of the boot itself are not announced.
            NetworkMonitor.INSTANCE.setLastChangeTime(System.currentTimeMillis());
            init(context);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The state is read live from NetworkUtils at delivery, not from the intent's extras.
            NetworkMonitor.INSTANCE.onNetworkStateChanged(NetworkUtils.isNetworkConnected(context) ? 1 : 2);
        }
    }
}
