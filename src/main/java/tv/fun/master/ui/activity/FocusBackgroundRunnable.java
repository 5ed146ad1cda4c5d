package tv.fun.master.ui.activity;

/**
 * Repeating task that keeps the download button's background in step with whether the button has
 * focus.
 */
final class FocusBackgroundRunnable implements Runnable {
    final AppStoreDownloadActivity activity;

    FocusBackgroundRunnable(AppStoreDownloadActivity activity) {
        this.activity = activity;
    }

    // Reschedules itself every 50 ms so the button background follows its focus state.
    @Override
    public final void run() {
        // Reposts itself before doing any work, so the loop keeps running every 50 ms until the
        // callback is removed from the handler.
        this.activity.handler.postDelayed(this, 50);
        boolean focused = this.activity.downloadButton.hasFocus();
        this.activity.downloadButton.setBackgroundDrawable(AppStoreDownloadActivity.createButtonBackground(this.activity, focused, focused));
    }
}
