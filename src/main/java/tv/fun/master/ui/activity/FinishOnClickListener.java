/*
 * Click handler that finishes the big file cleaning activity it was built with, whatever view was
 * clicked.
 */
package tv.fun.master.ui.activity;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
    final CleanBigfileActivity activity;

    FinishOnClickListener(CleanBigfileActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
