/*
 * Keeps the view's fadeOutReady flag false while the animation runs. On end or cancel, it sets the
 * flag and calls runFadeOut at once if fadeOutPending is set. A repeat leaves the flag unchanged.
 */
package tv.fun.master.ui.view;

import android.animation.Animator;

final class PlanetInEndListener implements Animator.AnimatorListener {
    final OneKeyOptView view;

    PlanetInEndListener(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        view.fadeOutReady = false;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        view.fadeOutReady = true;
        if (view.fadeOutPending) {
            view.runFadeOut();
        }

    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        view.fadeOutReady = true;
        if (view.fadeOutPending) {
            view.runFadeOut();
        }

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
