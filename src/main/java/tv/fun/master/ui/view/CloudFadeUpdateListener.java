/*
 * Writes each frame's animated value into OneKeyOptView's cloudAlpha field. It never invalidates
 * the view, so redrawing is left to the view.
 */
package tv.fun.master.ui.view;

import android.animation.ValueAnimator;

/**
 * Copies the animated value into cloudAlpha. The animator must produce Integer values.
 */
final class CloudFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OneKeyOptView view;

    CloudFadeUpdateListener(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.cloudAlpha = (Integer)animation.getAnimatedValue();
    }
}
