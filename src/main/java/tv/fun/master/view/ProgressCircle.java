/*
 * Draws a gauge of 50 small tick rectangles on a 252-degree arc that opens at the bottom. Ticks
 * below the current value take an HSV blend from startColor to endColor, and the rest use
 * trackColor. onMeasure forces a square from the smaller spec size, and updateGeometry derives the
 * center, radius and tick rectangle from the size. setProgress changes the value only when enabled
 * is true, which init leaves false. setScale moves the ticks radially, and any offset below the
 * base radius draws every tick in the track color.
 */
package tv.fun.master.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ProgressClamp;

public class ProgressCircle extends View {
    private float drawOffset;
    private float baseRadius;
    private float centerX;
    private float centerY;
    private float strokeRatio;
    private float tickRatio;
    private RectF tickRect;
    /**
     * 252 degrees: a half circle plus 36 degrees on each side.
     */
    private static float arcSweep = 180f + 36 * 2;
    /**
     * -126 degrees, so the arc is centered on 12 o'clock and runs from 126 degrees
     * counter-clockwise to 126 clockwise, leaving a 108-degree gap at the bottom.
     */
    private static float startRotation = -90 - (arcSweep - 180) / 2;

    private Paint paint;
    private int trackColor;
    private int startColor;
    private int endColor;

    private int maxValue;
    private int value;

    boolean enabled;

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressCircle(Context context) {
        super(context);
        init();
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        strokeRatio = 0.15f;
        tickRatio = 5f;
        tickRect = new RectF();
        baseRadius = 0f;
        enabled = false;
        maxValue = 100;
        value = 0;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        trackColor = Color.parseColor("#ff312c4a");
        startColor = Color.parseColor("#ff33b5e5");
        endColor = Color.parseColor("#ffff5900");

    }

    public final void setScale(float scale) {
        // A scale of 1 restores baseRadius, while smaller values pull the ticks inward and gray
        // them in onDraw. postInvalidate lets this be called off the UI thread.
        this.drawOffset = baseRadius * scale;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(centerX, centerY);
        canvas.rotate(startRotation);
        // Degrees per value step: with maxValue 100 each step is 2.52, and ticks at every second
        // value sit 5.04 degrees apart.
        float angle = arcSweep / maxValue;
        for (int i = 0; i < maxValue; i += 2) {
            canvas.save();
            canvas.rotate(i * angle);
            // Each tick sits up the rotated y axis at drawOffset from the center, then is shrunk
            // to half its width and three quarters of its height.
            canvas.translate(0, -drawOffset);
            canvas.scale(0.5f, 0.75f);

            if (drawOffset < baseRadius) {
                paint.setColor(trackColor);
            } else if (i < value) {
                // Blend position; for example, i = 50 gives 50 / 99, about 0.505. Hue is blended
                // linearly with no wrap-around.
                float percent = (float) i / (maxValue - 1);

                int startColor = this.startColor;
                int endColor = this.endColor;

                float[] transparent = new float[3];
                float[] end = new float[3];
                Color.colorToHSV(startColor, transparent);
                Color.colorToHSV(endColor, end);

                float[] hsv = new float[3];
                for (int j = 0; j < hsv.length; j++) {
                    hsv[j] = transparent[j] + (end[j] - transparent[j]) * percent;
                }

                // In the layout editor the blend is skipped, and colored ticks use startColor.
                if (!isInEditMode())
                    startColor = Color.HSVToColor(hsv);
                paint.setColor(startColor);
            } else {
                paint.setColor(trackColor);
            }

            canvas.drawRect(tickRect, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public final void setProgress(int value) {
        if (enabled) {
            int val = ProgressClamp.clamp(value);
            // After ProgressClamp, the value is clamped again to 0..maxValue, and a redraw happens
            // only when it changes.
            val = Math.max(0, Math.min(maxValue, val));
            if (val != this.value) {
                this.value = val;
                invalidate();
            }
        }
    }

    private void updateGeometry(int w, int h) {
        centerX = w / 2f;
        centerY = h / 2f;
        // Integer division, so a 201 px side gives a radius of 100.
        float radius = Math.min(w, h) / 2;
        // For a 200 px side, the stroke is 0.15 * 100 * 0.75 = 11.25, the tick width is 11.25 / 5
        // * 2.5 = 5.625, and baseRadius is 94.375.
        float strokeWidth = strokeRatio * radius * 0.75f;
        float tickWidth = strokeWidth / tickRatio * 2.5f;
        baseRadius = radius - strokeWidth / 2;
        drawOffset = baseRadius;
        tickRect.set(-tickWidth / 2, -strokeWidth / 2, tickWidth / 2, strokeWidth / 2);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the smaller spec to both axes so the view comes out square.
        boolean widthUnSpec = MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec);
        if (widthUnSpec) super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        else super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // getWidth and getHeight still hold the last layout's size here; onSizeChanged recomputes
        // the geometry from the new size.
        updateGeometry(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry(w, h);
    }
}
