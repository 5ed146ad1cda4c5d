/*
 * Animation listener that re-enables clicks on the launcher activity by clearing its clickDisabled
 * flag when the animation ends; start, repeat and cancel do nothing.
 */
package tv.fun.master.ui.activity;

import android.animation.Animator;

final class LauncherAnimationEndListener implements Animator.AnimatorListener {
    final LauncherActivity activity;

    LauncherAnimationEndListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public final void onAnimationStart(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        this.activity.clickDisabled = false;
    }

    /**
     * A cancelled animation is still followed by onAnimationEnd on Android, so clickDisabled is
     * cleared in that case too.
     */
    public final void onAnimationCancel(Animator animator) {
    }
}
