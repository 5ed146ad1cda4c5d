/*
 * Stores each Integer the animator produces into the view's cloudY field; a non-Integer animated
 * value would fail the cast.
 */
package tv.fun.master.ui.view;

import android.animation.ValueAnimator;

final class CloudOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OneKeyOptView view;

    CloudOutUpdateListener(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.cloudY = (Integer)animation.getAnimatedValue();
    }
}
