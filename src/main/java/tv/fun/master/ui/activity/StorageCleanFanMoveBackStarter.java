/*
 * When run, starts the activity's prepared fanMoveBackAnimator and then calls restartFanRotation.
 * The animator must already exist, or the start call throws.
 */
package tv.fun.master.ui.activity;

/**
 * Starts the fan move-back animation, then runs the activity's next step.
 */
final class StorageCleanFanMoveBackStarter implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanFanMoveBackStarter(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        this.activity.fanMoveBackAnimator.start();
        StorageCleanActivity.restartFanRotation(this.activity);
    }
}
