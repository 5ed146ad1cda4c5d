/*
 * Moves planetDst vertically to each animated top value, then places tailRect's top offset units
 * above the new bottom of planetDst, keeping both left edges.
 */
package tv.fun.master.ui.view;

import android.animation.ValueAnimator;

final class PlanetOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OneKeyOptView view;
    final int offset;

    PlanetOutUpdateListener(OneKeyOptView view, int offset) {
        this.view = view;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int top = (Integer)animation.getAnimatedValue();
        view.planetDst.offsetTo(view.planetDst.left, top);
        view.tailRect.offsetTo(view.tailRect.left, view.planetDst.bottom - offset);
    }
}
