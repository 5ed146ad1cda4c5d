/*
 * When run, builds a staggered slide-and-fade-in over StorageCleanActivity's counter, progress and
 * target views, stores it in garbageAnimator, registers the activity as its listener and starts
 * it.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import tv.fun.master.util.AnimatorUtils;

final class StorageCleanCounterFadeInTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanCounterFadeInTask(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        // Animates the counter, progress and target texts with the push offset. The activity
        // listens for the end.
        this.activity.garbageAnimator = AnimatorUtils.translateFadeInInSequence(100L, this.activity.pushOutOffset, new View[] { this.activity.garbageCounterText, this.activity.cleanProgress, this.activity.currentTargetText });
        this.activity.garbageAnimator.addListener(this.activity);
        this.activity.garbageAnimator.start();
    }
}
