/*
 * Runnable that chooses which result views to animate in once cleaning is done, based on whether
 * the scanner found big files. It builds the sequence with AnimatorUtils, stores it as the
 * activity's finishAnimator and starts it with the activity as listener.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import java.util.List;

import tv.fun.master.util.AnimatorUtils;
import tv.fun.master.scanner.ScanManager;

final class StorageCleanBigFileTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanBigFileTask(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        List bigFiles = ScanManager.INSTANCE.getBigFile();
        // the big-file button is only shown and animated when big files were found
        if (bigFiles != null && bigFiles.size() > 0) {
            this.activity.scanBigfileButton.setVisibility(View.VISIBLE);
            this.activity.finishAnimator = AnimatorUtils.translateFadeInInSequence(100L, this.activity.pushOutOffset, new View[] { this.activity.cleanedCounterText, this.activity.soFarCleanedSizeText, this.activity.doneButton, this.activity.scanBigfileButton });
        } else {
            this.activity.scanBigfileButton.setVisibility(View.GONE);
            // Without big files the button is GONE, so it takes no space and is left out of the
            // sequence.
            this.activity.finishAnimator = AnimatorUtils.translateFadeInInSequence(100L, this.activity.pushOutOffset, new View[] { this.activity.cleanedCounterText, this.activity.soFarCleanedSizeText, this.activity.doneButton });
        }

        // The activity is registered before start so its animator callbacks fire for this
        // sequence.
        this.activity.finishAnimator.addListener(this.activity);
        this.activity.finishAnimator.start();
    }
}
