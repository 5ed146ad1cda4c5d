/*
 * Focus listener that, whenever the watched view gains focus, tells the owning download activity
 * to reset its shimmer offset; losing focus does nothing.
 */
package tv.fun.master.ui.activity;

import android.view.View;

final class AppStoreFocusListener implements View.OnFocusChangeListener {
    final AppStoreDownloadActivity activity;

    AppStoreFocusListener(AppStoreDownloadActivity activity) { this.activity = activity; }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            AppStoreDownloadActivity.resetShimmerOffset(this.activity);
        }
    }
}
