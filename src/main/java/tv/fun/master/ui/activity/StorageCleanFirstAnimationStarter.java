package tv.fun.master.ui.activity;

/**
 * Starts the fan rotation animation on the activity's thread.
 */
final class StorageCleanFirstAnimationStarter implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanFirstAnimationStarter(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() { this.activity.fanRotateAnimator.start(); }
}
