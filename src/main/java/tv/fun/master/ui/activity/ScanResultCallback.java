/*
 * Scan callback that forwards events to the launcher's handler, so the UI work runs on the
 * handler's thread. A scan start posts ScanStartRunnable, while finish and error both post
 * ScanFinishRunnable. Progress updates are ignored.
 */
package tv.fun.master.ui.activity;

import tv.fun.master.scanner.IScanResultCallback;

final class ScanResultCallback implements IScanResultCallback {
    final LauncherActivity activity;

    ScanResultCallback(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public final void onScanStart() {
        this.activity.handler.post(new ScanStartRunnable(this));
    }

    public final void onScanning() {
    }

    public final void onScanFinished() {
        postUpdate();
    }

    public final void onScanError() {
        postUpdate();
    }

    /**
     * Finish and error share this path, so a new scan task is started after either one.
     */
    private void postUpdate() {
        this.activity.handler.post(new ScanFinishRunnable(this));
    }
}
