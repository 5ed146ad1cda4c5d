package tv.fun.master.ui.widget;

import android.view.animation.Interpolator;

/**
 * Eased curve scaled by 1/2.05: v=0 gives about 0.012, v=0.5 gives 0.5, and v=1 gives about 0.988,
 * so it never quite reaches 0 or 1.
 */
final class CosineInterpolator implements Interpolator {
	@Override
	public final float getInterpolation(float v) {
		// half cosine wave from slightly below 0 to slightly above 1
		return (float) (Math.cos(Math.PI * (1.0F + v)) / 2.05F) + 0.5F;
	}
}
