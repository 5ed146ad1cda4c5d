/*
 * When run, slides and fades in StorageCleanActivity's result title, line, list and start button
 * 100 ms apart. It keeps the set in scanAnimator, adds the activity as listener and starts it.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import tv.fun.master.util.AnimatorUtils;

final class StorageCleanResultFadeInTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanResultFadeInTask(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        // Animates the same result views as the fade-out, but with the push offset. The activity
        // listens for the end.
        this.activity.scanAnimator = AnimatorUtils.translateFadeInInSequence(100L, this.activity.pushOutOffset, new View[] { this.activity.resultTitleText, this.activity.resultLineView, this.activity.resultListView, this.activity.startCleanButton });
        this.activity.scanAnimator.addListener(this.activity);
        this.activity.scanAnimator.start();
    }
}
