package tv.fun.master.b;

// 异步加载自启动应用列表
final class RefreshAppListRunnable implements Runnable {

    /**
     * Runs loadSelfStartApps on the application executor, so the list is loaded off the caller's
     * thread.
     */
    final AppStartManager manager1;

    RefreshAppListRunnable(AppStartManager start) {
        this.manager1 = start;
    }

    @Override
    public final void run() {
        manager1.loadSelfStartApps();
    }
}
