/*
 * Callbacks that JunkScanTask makes from onProgressUpdate, so they run on the UI thread.
 * onScanTarget gets each package name before its cache is scanned, and onEmptyDirFound carries no
 * path.
 */
package tv.fun.master.b;

/**
 * Events of a scan run by JunkScanTask, in the order it publishes them.
 */
public interface CleanListener {
    void onScanStarted();

    void onSystemCacheTarget();

    void onResidueTarget();

    void onUselessApkTarget();

    void onEmptyDirTarget();

    void onScanFinished();

    void onPercent(float percent);

    /**
     * @param size bytes found
     * @param type 1 cache, 2 system cache, 3 residue, 4 useless APK
     */
    void onGarbageFound(long size, int type);

    void onScanTarget(String packageName);

    void onEmptyDirFound();
}
