/*
 * When run, starts StorageCleanActivity's fanMoveOutAnimator, which must already be built, since
 * this class creates nothing.
 */
package tv.fun.master.ui.activity;

/**
 * Starts the fan move-out animation on the activity's thread.
 */
final class StorageCleanFanMoveOutStarter implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanFanMoveOutStarter(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() { this.activity.fanMoveOutAnimator.start(); }
}
