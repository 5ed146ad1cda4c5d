/*
 * Runnable that sets the current-scan label to the empty-directory target text, formatted through
 * the activity's formatScanTarget.
 */
package tv.fun.master.ui.activity;

import tv.fun.master.R;

final class StorageCleanEmptyDirLabelUpdater implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanEmptyDirLabelUpdater(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() { this.activity.currentTargetText.setText(this.activity.formatScanTarget(this.activity.getString(R.string.empty_dir))); }
}
