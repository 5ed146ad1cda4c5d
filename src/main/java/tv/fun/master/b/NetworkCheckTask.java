/*
 * Runs one network check on a worker thread. With no connection it broadcasts state 2 at once;
 * otherwise it probes the test addresses and broadcasts 3 if any answers or 4 if none does. A
 * timer on the monitor's main-thread handler races the probes and broadcasts 4 after 15 s, and the
 * shared reported flag lets only the first of the two broadcast.
 */
package tv.fun.master.b;

import java.util.concurrent.atomic.AtomicBoolean;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.NetworkUtils;

final class NetworkCheckTask implements Runnable {
    final NetworkMonitor monitor;
    /** Set by the first of the timeout and the probe result to be broadcast; the other is dropped. */
    final AtomicBoolean reported = new AtomicBoolean();

    NetworkCheckTask(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        if (!NetworkUtils.isNetworkConnected(MasterApplication.getInstance())) {
            NetworkMonitor.broadcastState(2);
            return;
        }

        // reports state 4 if probing takes too long
        NetworkTimeoutTask task = new NetworkTimeoutTask(this);
        // Each probe may wait 3 s to connect and 3 s to read, so several failing probes can
        // outlast this 15 s limit.
        monitor.handler.postDelayed(task, 15000);

        if (NetworkMonitor.isAnyReachable(NetworkMonitor.probeUrls)) {
            if (reported.compareAndSet(false, true)) {
                NetworkMonitor.broadcastState(3);
            }
        } else if (reported.compareAndSet(false, true)) {
            NetworkMonitor.broadcastState(4);
        }
        // Removing the timer stops a late broadcast after the probe result; if the timer already
        // fired, the flag has already blocked the probe result.
        monitor.handler.removeCallbacks(task);
    }
}
