package tv.fun.master.b;

final class NetworkTimeoutTask implements Runnable {
    final NetworkCheckTask checkTask;

    NetworkTimeoutTask(NetworkCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public final void run() {
        NetworkMonitor.broadcastState(4);
    }
}
