package tv.fun.master.ui.activity;

import android.view.View;

/**
 * Closes the activity on click.
 */
final class FinishOnClickListener implements View.OnClickListener {
    final CleanBigfileActivity activity;

    FinishOnClickListener(CleanBigfileActivity cleanBigfileActivity) {
        this.activity = cleanBigfileActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
