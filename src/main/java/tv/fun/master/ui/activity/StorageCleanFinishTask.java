/*
 * Runnable that ends a cleaning run: it marks the clean finished on the activity, then dims the
 * fan and fades out the counter.
 */
package tv.fun.master.ui.activity;

final class StorageCleanFinishTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanFinishTask(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        StorageCleanActivity.markCleanFinished(this.activity);
        StorageCleanActivity.dimFan(this.activity);
        StorageCleanActivity.fadeOutCounter(this.activity);
    }
}
