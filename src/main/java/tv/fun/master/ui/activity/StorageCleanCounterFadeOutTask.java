/*
 * When run, builds a fade-out of StorageCleanActivity's counter, progress and current-target
 * views, each starting 100 ms after the previous. It keeps the animator in counterFadeOutAnimator
 * and starts it.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import tv.fun.master.util.AnimatorUtils;

/**
 * Starts fading out the counter, progress and current-target views once storage cleaning begins.
 */
final class StorageCleanCounterFadeOutTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanCounterFadeOutTask(StorageCleanActivity storageCleanActivity) {
        this.activity = storageCleanActivity;
    }

    @Override
    public final void run() {
        // At 500 ms per view with a 100 ms gap, the three fades end at 500, 600 and 700 ms, so the
        // end callback comes at 700 ms.
        this.activity.counterFadeOutAnimator = AnimatorUtils.fadeOutInSequence(100L, new View[]{this.activity.garbageCounterText, this.activity.cleanProgress, this.activity.currentTargetText});
        // The activity listens for the end of this animator, so it learns when the fade has
        // finished.
        this.activity.counterFadeOutAnimator.addListener(this.activity);
        this.activity.counterFadeOutAnimator.start();
    }
}
