/*
 * Moves planetDst to each animated top while keeping its left, then sets tailRect's top to offset
 * above planetDst's new bottom; for example, bottom 300 with offset 20 gives 280.
 */
package tv.fun.master.ui.view;

import android.animation.ValueAnimator;

final class PlanetInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OneKeyOptView view;
    final int offset;

    PlanetInUpdateListener(OneKeyOptView view, int offset) {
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
