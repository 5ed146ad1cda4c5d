/*
 * One step of the storage-clean screen's state machine: each run advances the activity's
 * cleanState by one and does the work for the state it reaches. In order, the steps move the fan
 * and counter out, swap the scanning layout for the scan result, push the result out and drop the
 * garbage, and switch back to the scanning layout for cleaning. They then start the clean, hide
 * the fan, and finally show the cleaned amount with result buttons. A state with no case only
 * advances.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import tv.fun.master.R;
import tv.fun.master.util.FormatUtil;

final class StorageCleanStepTask implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanStepTask(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        // The state is incremented before the switch, so each call runs the step for the next
        // state; calls must follow the states' order.
        this.activity.cleanState++;
        switch (this.activity.cleanState) {
            case StorageCleanActivity.STATE_SCANNING:
                StorageCleanActivity.prepareFanMoveOut(this.activity);
                // The current offsets are saved before the counter fades out, so the next state
                // can restore them once the layouts swap.
                this.activity.savedCounterTranslationY = this.activity.garbageCounterText.getTranslationY();
                this.activity.savedProgressTranslationY = this.activity.cleanProgress.getTranslationY();
                this.activity.savedTargetTranslationY = this.activity.currentTargetText.getTranslationY();
                StorageCleanActivity.fadeOutCounter(this.activity);
                break;

            case StorageCleanActivity.STATE_PAUSING_FAN:
                this.activity.scanningLayout.setVisibility(View.GONE);
                // Restoring the saved offsets undoes the move-out, so the views sit in place when
                // the scanning layout returns.
                this.activity.garbageCounterText.setTranslationY(this.activity.savedCounterTranslationY);
                this.activity.cleanProgress.setTranslationY(this.activity.savedProgressTranslationY);
                this.activity.currentTargetText.setTranslationY(this.activity.savedTargetTranslationY);
                this.activity.scanResultLayout.setVisibility(View.VISIBLE);
                StorageCleanActivity.showScanResult(this.activity);
                StorageCleanActivity.pushOutScanResult(this.activity);
                break;

            case StorageCleanActivity.STATE_PUSHING_RESULT:
                StorageCleanActivity.prepareFanMoveBack(this.activity);
                StorageCleanActivity.dropGarbage(this.activity);
                break;

            case StorageCleanActivity.STATE_DROPPING_GARBAGE_COUNT:
                this.activity.scanResultLayout.setVisibility(View.GONE);
                this.activity.scanningLayout.setVisibility(View.VISIBLE);
                // The scanning text switches to the cleaning text and the target label is blanked
                // before the garbage count drops.
                this.activity.scaningText = this.activity.getString(R.string.cleaning);
                this.activity.currentTargetText.setText("");
                StorageCleanActivity.dropGarbageCount(this.activity);
                break;

            case StorageCleanActivity.STATE_CLEANING:
                StorageCleanActivity.startClean(this.activity);
                break;

            case StorageCleanActivity.STATE_HIDDING_FAN:
                StorageCleanActivity.dimFan(this.activity);
                StorageCleanActivity.fadeOutCounter(this.activity);
                break;

            case StorageCleanActivity.STATE_DROPPING_RESULT:
                this.activity.scanningLayout.setVisibility(View.GONE);
                this.activity.bindResultButtons();
                // The cleaned total is formatted by FormatUtil.formatSize into the cleaned_garbage
                // string, and the second line shows available storage.
                this.activity.cleanedCounterText.setText(this.activity.getString(R.string.cleaned_garbage, FormatUtil.formatSize(this.activity.totalCleanedBytes, false)));
                this.activity.soFarCleanedSizeText.setText(this.activity.formatAvailableStorage());
                this.activity.cleanResultLayout.setVisibility(View.VISIBLE);
                this.activity.showResultButtons();

        }
    }
}
