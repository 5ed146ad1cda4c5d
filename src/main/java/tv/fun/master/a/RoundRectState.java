/*
 * Round-rect state that adds the corner radii to the shared bitmap state. Each new drawable wraps
 * this same state until it is mutated.
 */
package tv.fun.master.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class RoundRectState extends BitmapShapeState {
    float[] radii;

    public RoundRectState(Bitmap bitmap) {
        super(bitmap);
    }

    public RoundRectState(RoundRectState state) {
        super(state);
        // Cloning keeps the copy's array apart from the source's.
        radii = state.radii != null ? state.radii.clone() : null;
    }

    @Override
    public final Drawable newDrawable() {
        return new RoundRectDrawable(this);
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        return new RoundRectDrawable(this);
    }
}
