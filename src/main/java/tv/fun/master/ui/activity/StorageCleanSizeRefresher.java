/*
 * Runnable that writes the activity's pendingBytes, formatted as a garbage size, into the counter
 * text.
 */
package tv.fun.master.ui.activity;

final class StorageCleanSizeRefresher implements Runnable {
    final StorageCleanActivity activity;

    StorageCleanSizeRefresher(StorageCleanActivity activity) { this.activity = activity; }

    @Override
    public final void run() { this.activity.garbageCounterText.setText(StorageCleanActivity.formatGarbageSizeOf(this.activity, this.activity.pendingBytes)); }
}
