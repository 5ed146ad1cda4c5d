/*
 * When run, animates the fan view's alpha from 1 down to the activity's fadeAlpha and then calls
 * stopFanRepeat. No duration is set, so the animator's default applies.
 */
package tv.fun.master.ui.activity;

import android.animation.ObjectAnimator;

/**
 * Fades the fan view from full opacity down to the activity's fadeAlpha, then stops the repeating
 * fan animation.
 */
final class StorageCleanFanDimTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanFanDimTask(StorageCleanActivity storageCleanActivity) {
        this.activity = storageCleanActivity;
    }

    @Override
    public final void run() {
        // The animator is started but not kept, so nothing here can cancel it later.
        ObjectAnimator.ofFloat(this.activity.fanView, "alpha", new float[]{1.0f, this.activity.fadeAlpha}).start();
        this.activity.stopFanRepeat();
    }
}
