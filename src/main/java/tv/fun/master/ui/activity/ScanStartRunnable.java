/*
 * Posted on scan start, this starts the launcher's scan progress circle on the handler's thread.
 */
package tv.fun.master.ui.activity;

final class ScanStartRunnable implements Runnable {
    final ScanResultCallback owner;

    ScanStartRunnable(ScanResultCallback scanResultCallback) {
        this.owner = scanResultCallback;
    }

    public final void run() {
        this.owner.activity.scanProgressController.progressCircle.start();
    }
}
