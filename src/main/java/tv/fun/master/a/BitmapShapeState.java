package tv.fun.master.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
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
        Shader shader = state.paint.getShader();
        // If the source paint has no shader, a new one is built from the bitmap. This needs a
        // non-null bitmap.
        if (shader == null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        this.shader = shader;
    }
}
