/*
 * Listens for the local "network.state.changed" broadcast and tells its SpeedMonitor the test
 * failed when the network_state extra is 2. Other values, and a missing extra (read as 0), are
 * ignored.
 */
package tv.fun.master.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkStateReceiver extends BroadcastReceiver {

	NetworkStateReceiver(SpeedMonitor speedMonitor) {
		this.speedMonitor = speedMonitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("network.state.changed".equals(action)) {
            int state = intent.getIntExtra("network_state", 0);
            if (2 == state) {
            	speedMonitor.notifyFailure();
            }
        }
	}

	final SpeedMonitor speedMonitor;

}
