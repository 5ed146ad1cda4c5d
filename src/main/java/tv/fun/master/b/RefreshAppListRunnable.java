/*
 * Runnable that calls loadSelfStartApps, letting refreshAsync run the load on the executor.
 */
package tv.fun.master.b;

// 异步加载自启动应用列表
final class RefreshAppListRunnable implements Runnable {

    final AppStartManager manager;

    RefreshAppListRunnable(AppStartManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.loadSelfStartApps();
    }
}
