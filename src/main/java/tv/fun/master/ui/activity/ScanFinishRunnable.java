/*
 * Posted when a scan finishes or fails, this creates a new clean request and a junk scan task
 * bound to it. It then runs that task on the application's shared executor.
 */
package tv.fun.master.ui.activity;

import tv.fun.master.MasterApplication;
import tv.fun.master.b.CleanRequest;
import tv.fun.master.b.JunkScanTask;

final class ScanFinishRunnable implements Runnable {
    final ScanResultCallback owner;

    ScanFinishRunnable(ScanResultCallback scanResultCallback) {
        this.owner = scanResultCallback;
    }

    public final void run() {
        this.owner.activity.cleanRequest = new CleanRequest();
        this.owner.activity.scanTask = new JunkScanTask(this.owner.activity.cleanRequest);
        // The array is passed as the task's varargs, so the task receives scanTracker, 93 and 0L
        // as its three parameters.
        this.owner.activity.scanTask.executeOnExecutor(MasterApplication.executor, new Object[]{this.owner.activity.scanTracker, Integer.valueOf(93), Long.valueOf(0L)});
    }
}
