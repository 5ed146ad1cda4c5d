/*
 * Stores each Integer the animator produces into the view's planetAlpha field; a non-Integer
 * animated value would fail the cast.
 */
package tv.fun.master.ui.view;

import android.animation.ValueAnimator;

final class AlphaInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OneKeyOptView view;

    AlphaInUpdateListener(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.planetAlpha = (Integer)animation.getAnimatedValue();
    }
}
