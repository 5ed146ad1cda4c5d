/*
 * When run, fades out the result title, line, list and start button of StorageCleanActivity one
 * after another. It keeps the set in resultAnimator and starts it with the activity listening.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import tv.fun.master.util.AnimatorUtils;

final class StorageCleanResultFadeOutTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanResultFadeOutTask(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        // Animates the four result views without the offset argument. The activity listens for the
        // end.
        this.activity.resultAnimator = AnimatorUtils.fadeOutInSequence(100L, new View[] { this.activity.resultTitleText, this.activity.resultLineView, this.activity.resultListView, this.activity.startCleanButton });
        this.activity.resultAnimator.addListener(this.activity);
        this.activity.resultAnimator.start();
    }
}
