/*
 * Runs on the main looper when the 15 s check timer expires and broadcasts state 4 only if the
 * check task has not reported yet.
 */
package tv.fun.master.b;

final class NetworkTimeoutTask implements Runnable {
    final NetworkCheckTask checkTask;

    NetworkTimeoutTask(NetworkCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public final void run() {
        if (checkTask.reported.compareAndSet(false, true)) {
            NetworkMonitor.broadcastState(4);
        }
    }
}
