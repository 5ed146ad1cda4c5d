package tv.fun.master.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Shader;

/**
 * Holds the bitmap together with its CLAMP shader and the clip path. The shader is created only
 * when the bitmap is not null.
 */
public abstract class BitmapShapeState extends DrawableState {
    Bitmap bitmap;
    final Path path;
    Shader shader;

    public BitmapShapeState(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        path = new Path(); // 路径
    }

    public BitmapShapeState(BitmapShapeState state) {
        super(state);
        // The path and shader are copied or rebuilt for the new state, but the Bitmap object
        // itself is shared.
        path = new Path(state.path);
        bitmap = state.bitmap;
        // The copy builds a shader of its own from the bitmap, so a bounds change on one drawable
        // never rescales the other, and it takes the source's local matrix, so it is scaled even
        // when no bounds change follows. This needs a non-null bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        state.shader.getLocalMatrix(matrix);
        shader.setLocalMatrix(matrix);
        // The copied paint still holds the source's shader when drawing through it is on.
        if (paint.getShader() != null) {
            paint.setShader(shader);
        }
    }
}
