/*
 * Holds the paint, gravity and mirror bits that a drawable shares with the drawables made from it;
 * the copy constructor gives each copy a Paint of its own, so changing one copy's alpha or filter
 * leaves the others alone.
 */
package tv.fun.master.a;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public abstract class DrawableState extends Drawable.ConstantState {
    final Paint paint;
    int gravity;
    int mirrorFlags;

    public DrawableState() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        gravity = Gravity.FILL;
    }

    public DrawableState(DrawableState state) {
        gravity = state.gravity;
        mirrorFlags = state.mirrorFlags;
        paint = new Paint(state.paint);
    }

    @Override
    public int getChangingConfigurations() {
        return 0;
    }
}
