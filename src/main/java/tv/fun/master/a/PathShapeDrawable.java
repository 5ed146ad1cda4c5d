/*
 * Draws a bitmap in one of two modes, picked by whether the state's paint has a shader. With no
 * shader the bitmap is stretched into the gravity-placed content rect. With a shader a path, built
 * by the subclass's buildPath, is filled with the bitmap shader, which is scaled to that rect.
 * Bounds changes and setShaderEnabled only set flag bits. The work is done lazily in updateBounds,
 * which draw calls first. Every size query reads the bitmap, so the state must hold one.
 */
package tv.fun.master.a;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class PathShapeDrawable extends GravityDrawable {
    public PathShapeDrawable(BitmapShapeState state) {
        super(state);
    }

    @Override
    public int getMinimumWidth() {
        return ((BitmapShapeState) state).bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return ((BitmapShapeState) state).bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return ((BitmapShapeState) state).bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return ((BitmapShapeState) state).bitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        // Only the plain-bitmap mode can be opaque: in path mode the pixels outside the path are
        // not painted. A bitmap with an alpha channel, or a paint alpha below 255, also makes the
        // result translucent.
        boolean opaque = ((BitmapShapeState) state).paint.getShader() == null
                && !((BitmapShapeState) state).bitmap.hasAlpha()
                && ((BitmapShapeState) state).paint.getAlpha() >= 0xFF;
        return opaque ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        flags |= F_SPECIFIED_BOUNDS;
        // The path is only rebuilt for new bounds while the shader is on; with it off, drawContent
        // never touches the path.
        if (((BitmapShapeState) state).paint.getShader() != null) {
            flags |= F_PATH;
        }
    }

    @Override
    protected final void drawContent(Canvas canvas, RectF bounds, Paint paint) {
        // A non-null shader means path mode, where only the area inside the path shows the bitmap.
        if (paint.getShader() != null) {
            canvas.drawPath(((BitmapShapeState) state).path, paint);
        } else {
            canvas.drawBitmap(((BitmapShapeState) state).bitmap, null, bounds, paint);
        }
    }

    @Override
    final void updateBounds(RectF contentBounds) {
        if ((flags & F_SPECIFIED_BOUNDS) != 0) {
            flags &= ~F_SPECIFIED_BOUNDS;
            computeBounds(contentBounds);
            // The shader matrix maps the whole bitmap onto the content rect. For example, a 100x50
            // bitmap and a content rect of (0,0,200,100) give a scale of 2 on both axes, so the
            // shaded path lines up with the bitmap as the other mode would draw it.
            RectF bitmapBounds = new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(bitmapBounds, contentBounds, Matrix.ScaleToFit.FILL);
            ((BitmapShapeState) state).shader.setLocalMatrix(shaderMatrix);
        }
        // This runs after the bounds step so the path uses the freshly computed rect. When only
        // F_PATH is set, it uses the rect left in contentBounds by the last bounds computation.
        // rewind drops the old contours before buildPath adds new ones.
        if ((flags & F_PATH) != 0) {
            flags &= ~F_PATH;
            ((BitmapShapeState) state).path.rewind();
            buildPath(contentBounds, ((BitmapShapeState) state).path);
        }
    }

    protected abstract void buildPath(RectF contentRect, Path concretePath);

    protected final void setShaderEnabled(boolean enabled) {
        if (enabled) {
            // Setting F_PATH makes the next draw build the path even if the bounds never change
            // again. Turning the shader off leaves the old path in place, unused.
            flags |= F_PATH;
            ((BitmapShapeState) state).paint.setShader(((BitmapShapeState) state).shader);
        } else {
            ((BitmapShapeState) state).paint.setShader(null);
        }
        invalidateSelf();
    }

    /**
     * 标志位常量
     */
    private static final int F_PATH = 0x00000001; // 路径
}
