/*
 * Watches the local broadcast bus for network.state.changed while a speed test runs. SpeedTestTask
 * registers it in start and unregisters it in stop. A network state of 2 ends the test: message
 * 303 goes to the task's handler, then the task stops.
 */
package tv.fun.master.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SpeedTestNetworkReceiver extends BroadcastReceiver
{
    private SpeedTestTask task;

    SpeedTestNetworkReceiver(SpeedTestTask task)
    {
        this.task = task;
    }

    public final void onReceive(Context context, Intent intent)
    {
        // Only state 2 aborts the test; an intent without the extra reads as 0 and is ignored.
        if (("network.state.changed".equals(intent.getAction())) && (2 == intent.getIntExtra("network_state", 0)))
        {
            // arg1 4 with arg2 1 reports an abort caused by the network change, then the task
            // stops itself.
            this.task.handler.obtainMessage(303, 4, 1).sendToTarget();
            // stop unregisters this very receiver from inside its own onReceive, so no later
            // broadcast reaches the task.
            this.task.stop();
        }
    }
}
