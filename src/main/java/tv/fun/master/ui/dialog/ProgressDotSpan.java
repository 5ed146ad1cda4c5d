/*
 * Draws the dot_tips drawable as an inline image span centered on the text line. getSize reshapes
 * the line's font metrics so the line is as tall as the drawable. draw then places the drawable
 * midway between the line's top and bottom.
 */
package tv.fun.master.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import tv.fun.master.R;

public final class ProgressDotSpan extends ImageSpan {
    final UpdateConfirmDialog owner;

    public ProgressDotSpan(UpdateConfirmDialog dialog, Context context) {
        super(context, R.drawable.dot_tips);

        this.owner = dialog;
    }

    // Centers the line's font metrics on the drawable's vertical middle.
    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Since top + bottom equals drHeight, the line height becomes the drawable height. For
            // example, a 40 px drawable and 30 px font give top 5 and bottom 35, so ascent is -35
            // and descent is 5.
            int top = drHeight / 2 - fontHeight / 2;
            int bottom = drHeight / 2 + fontHeight / 2;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        // The reported width is the right edge of the drawable bounds.
        return rect.right;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, (float) transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
