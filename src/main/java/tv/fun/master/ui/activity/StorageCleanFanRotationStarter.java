/*
 * When run, starts StorageCleanActivity's fanRotateAnimator, which must already be built, since
 * this class creates nothing.
 */
package tv.fun.master.ui.activity;

/**
 * Starts the fan rotation animation on the activity's thread.
 */
final class StorageCleanFanRotationStarter implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanFanRotationStarter(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() { this.activity.fanRotateAnimator.start(); }
}
