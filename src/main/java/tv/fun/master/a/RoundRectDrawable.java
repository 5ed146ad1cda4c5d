/*
 * A bitmap drawable with rounded corners, kept in the state as a radii array. When every radius is
 * zero the shader is switched off and the bitmap is drawn plainly. Otherwise the shader is on and
 * the path is a round rect over the content bounds. mutate swaps in a fresh RoundRectState through
 * createState.
 */
package tv.fun.master.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.RectF;

public final class RoundRectDrawable extends PathShapeDrawable {
    public RoundRectDrawable() {
        super(new RoundRectState((Bitmap) null));
    }

    public RoundRectDrawable(Bitmap bitmap) {
        super(new RoundRectState(bitmap));
    }

    public RoundRectDrawable(Resources res, int id) {
        super(new RoundRectState(BitmapFactory.decodeResource(res, id)));
    }

    public final void setRadius(float radius) {
        // The eight values are x/y pairs for the corners in Path.addRoundRect order: top-left,
        // top-right, bottom-right, bottom-left.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        applyRadii(radii);
    }

    public final void setRadii(float lt, float rt) {
        // Only the top corners are rounded. For example, setRadii(8, 0) gives {8,8,0,0,0,0,0,0},
        // which rounds just the top-left corner.
        float[] radii = new float[]{lt, lt, rt, rt, 0, 0, 0, 0};
        applyRadii(radii);
    }

    private void applyRadii(float[] radii) {
        // This compares references, and both setters build a new array, so the check passes on
        // each of their calls.
        if (((RoundRectState) state).radii != radii) {
            boolean allZero = true;
            // 数组有效且存在非0圆角时才启用着色器
            if (radii != null && radii.length >= 8) {
                for (int i = 0; i < 8; i++) {
                    if (Float.compare(radii[i], 0) != 0) {
                        allZero = false;
                        break;
                    }
                }
            }
            // Null, short or all-zero arrays store null and fall back to drawing the bitmap
            // directly.
            if (allZero) {
                ((RoundRectState) state).radii = null;
                setShaderEnabled(false);
            } else {
                ((RoundRectState) state).radii = radii;
                setShaderEnabled(true);
            }
        }
    }

    @Override
    protected final DrawableState createState() {
        // The copy gets its own paint, path, shader and radii.
        return new RoundRectState((RoundRectState) state);
    }

    @Override
    protected final void buildPath(RectF bounds, Path path) {
        path.addRoundRect(bounds, ((RoundRectState) state).radii, Path.Direction.CW);
    }

    RoundRectDrawable(RoundRectState state) {
        super(state);
    }
}
