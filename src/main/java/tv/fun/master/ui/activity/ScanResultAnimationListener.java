/*
 * Animation listener that, when the animation ends, sets the status text of the launcher's main
 * card to the best-state scan result string; the other callbacks are empty.
 */
package tv.fun.master.ui.activity;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import tv.fun.master.R;

final class ScanResultAnimationListener implements Animator.AnimatorListener {
    final LauncherActivity activity;

    ScanResultAnimationListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public final void onAnimationStart(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        View mainCard = this.activity.findViewById(R.id.launcher_main_card);
        // The main card may be absent from the current layout, so the lookup is null-checked; the
        // status view inside the card is not checked. This also runs after a cancel.
        if (mainCard != null) {
            ((TextView) mainCard.findViewById(R.id.home_item_status)).setText(R.string.main_scan_result_best_state);
        }
    }

    public final void onAnimationCancel(Animator animator) {
    }
}
