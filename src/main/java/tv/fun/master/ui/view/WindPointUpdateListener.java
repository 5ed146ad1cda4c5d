/*
 * Writes each animated Integer into the y of the Point given at construction, changing that Point
 * in place and leaving x untouched.
 */
package tv.fun.master.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Point;

final class WindPointUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OneKeyOptView view;
    final Point point;

    WindPointUpdateListener(OneKeyOptView view, Point point) {
        this.view = view;
        this.point = point;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.point.y = (Integer)animation.getAnimatedValue();
    }
}
