/*
 * When the animation ends, it stops the view's loop animators, sets the view's state to 0,
 * notifies any clear listener, then resets the stage; the start, cancel and repeat callbacks do
 * nothing.
 */
package tv.fun.master.ui.view;

import android.animation.Animator;

final class FadeOutEndListener implements Animator.AnimatorListener {
    final OneKeyOptView view;

    FadeOutEndListener(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        OneKeyOptView.cancelLoopAnimators(view);
        view.state = 0;
        if (view.clearListener != null) {
            view.clearListener.onClearEnd();
        }

        OneKeyOptView.resetStage(view);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
