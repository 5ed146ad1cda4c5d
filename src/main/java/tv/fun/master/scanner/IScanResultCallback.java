/*
 * Listener for a scan's start, progress, finish and error events.
 */
package tv.fun.master.scanner;

public interface IScanResultCallback {
    void onScanStart();

    void onScanning();

    void onScanFinished();

    void onScanError();
}
