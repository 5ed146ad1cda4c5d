/*
 * Sets tailDst, on each update, to tailRect scaled through OneKeyOptView.scaleRect by the animated
 * Float; the animator must produce Float values.
 */
package tv.fun.master.ui.view;

import android.animation.ValueAnimator;

final class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OneKeyOptView view;

    PulseUpdateListener(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float)animation.getAnimatedValue();
        view.tailDst = OneKeyOptView.scaleRect(view.tailRect, scale);
    }
}
