/*
 * Static helpers that return new, filtered bitmaps. One resizes by a single factor. The other
 * decodes a resource, forces it to a square and wraps it as a drawable that is ready to draw.
 */
package tv.fun.master.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Scales bitmaps and drawables for icons and animation sprites.
 */
public final class BitmapScaler {

    /** The bitmap scaled by factor in both directions. */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        // With filtering on, a factor of 0.5 turns a 100x80 bitmap into 50x40.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The drawable resource as a size x size bitmap drawable with its bounds set. */
    public static Drawable getScaledDrawable(Resources resources, int size, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        // Both sides become size, so a non-square image is stretched, not cropped.
        Drawable drawable = new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, size, size, true));
        // A drawable's bounds start empty and it draws nothing until they are set.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    private BitmapScaler() {
    }
}
