/*
 * Runnable that starts the launcher's scan progress circle when it runs, so the start can be
 * posted to a handler or a view.
 */
package tv.fun.master.ui.activity;

final class LauncherTaskRunnable implements Runnable {
    final LauncherActivity activity;

    LauncherTaskRunnable(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    /**
     * Starts the scanning circle.
     */
    public final void run() {
        this.activity.scanProgressController.progressCircle.start();
    }
}
