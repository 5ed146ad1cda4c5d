/*
 * Runnable that sets the current-scan label to the residue target text, formatted through the
 * activity's formatScanTarget.
 */
package tv.fun.master.ui.activity;

import tv.fun.master.R;

final class StorageCleanResidueLabelUpdater implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanResidueLabelUpdater(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() { this.activity.currentTargetText.setText(this.activity.formatScanTarget(this.activity.getString(R.string.residue))); }
}
