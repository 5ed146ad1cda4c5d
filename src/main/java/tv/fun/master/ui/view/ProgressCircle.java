/*
 * Draws a gauge of small bars along a 252 degree arc that opens at the bottom. Bars up to the
 * current progress are coloured from a start colour toward an end colour, and the rest use a track
 * colour. layoutArc sizes everything on measure and on size change. setProgressBySpeed moves the
 * progress only after startAnimation, and setRadiusFactor changes the radius the bars are drawn
 * at.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.fun.master.b.SpeedUtils;

public class ProgressCircle extends View {

	private float ringRatio = 0.15F;
	private float strokeWidth = 5.0F;
	private int endColor;
	private Paint paint;
	private RectF arcRect = new RectF();
	private float baseRadius = 0.0F;
	private boolean started = false;
	private int startColor;
	private int trackColor;
	protected float centerX;
	protected float centerY;
	protected int max = 100;
	protected int progress = 0;
	protected float currentRadius;
	
	/**
	 * Bars run from 126 degrees left of straight up to 126 degrees right of it.
	 */
	private static float startAngle = -126.0F;
	private static float sweepAngle = 252.0F;

	public ProgressCircle(final Context context) {
		super(context);
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        trackColor = Color.parseColor("#ff312c4a");
        startColor = Color.parseColor("#ff33b5e5");
        endColor = Color.parseColor("#ffff5900");
	}

	public ProgressCircle(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        trackColor = Color.parseColor("#ff312c4a");
        startColor = Color.parseColor("#ff33b5e5");
        endColor = Color.parseColor("#ffff5900");
	}

	public ProgressCircle(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        trackColor = Color.parseColor("#ff312c4a");
        startColor = Color.parseColor("#ff33b5e5");
        endColor = Color.parseColor("#ffff5900");
	}

	public final void setRadiusFactor(final float factor) {
        // A factor below 1 also turns every bar to the track colour, because onDraw compares
        // currentRadius with baseRadius. postInvalidate allows the call from a background thread.
        currentRadius = baseRadius * factor;
        postInvalidate();
    }
	
	public final void startAnimation() {
        started = true;
    }
	
    protected void onDraw(final Canvas canvas) {
    	canvas.translate(centerX, centerY);
        canvas.rotate(startAngle);
        // Only even indices get a bar. With max 100 there are 50 bars, 5.04 degrees apart, and the
        // last sits 246.96 degrees from the start.
        final float stepAngle = sweepAngle / max;
        for (int i = 0; i < max; i+=2) {
            canvas.save();
            canvas.rotate(i * stepAngle);
            canvas.translate(0.0f, -currentRadius);
            canvas.scale(0.5f, 0.75f);
            int color;
            if (currentRadius < baseRadius || i >= progress) {
                color = trackColor;
            } else {
            	// The colour is interpolated in HSV by index. With max 100, bar 50 is about 0.505
            	// of the way from startColor to endColor in hue, saturation and value.
            	final float p = (float) i / (max - 1);
            	int s = startColor;
            	int e = endColor;
                float[] src = new float[3];
                Color.colorToHSV(s, src);
                float[] dst = new float[3];
                Color.colorToHSV(e, dst);
                float sh = src[0];
                dst[0] = sh + p * (dst[0] - sh);
                float ss = src[1];
                dst[1] = ss + p * (dst[1] - ss);
                float sv = src[2];
                dst[2] = sv + p * (dst[2] - sv);
                color = isInEditMode() ? s : Color.HSVToColor(dst);
            }
            paint.setColor(color);
            canvas.drawRect(arcRect, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
    
	public void setProgressBySpeed(final int speed) {
		if (!started) {
			return;
		}
		// The level is clamped to 0..max, so with max 100 a level of 130 becomes 100 and -5
		// becomes 0. The view redraws only when the value changes.
		final int level = SpeedUtils.getBarLevel(speed);
		final int p = Math.max(0, Math.min(max, level));
		if (p != progress) {
			progress = p;
			invalidate();
		}
	}

	private void layoutArc(int width, int height) {
		centerX = (width / 2.0f);
		centerY = (height / 2.0f);
		
		// For a 400 by 400 view: w is 200, bar height r is 22.5, bar width t is 11.25 (always half
		// of r), and the radius is 188.75, so the bars reach the edge. The minimum is halved in
		// integer division, so 401 also gives 200.
		float w = Math.min(width, height) / 2;
		float r = w * ringRatio * 0.75f;
		float t = r / strokeWidth * 2.5f;
        final float radius = w - r / 2.0f;
        baseRadius = radius;
        currentRadius = radius;
        arcRect.set(-t / 2.0f, -r / 2.0f, t / 2.0f, r / 2.0f);
	}
	
	/**
	 * Makes the view square using the smaller size. getWidth and getHeight still report the last
	 * layout here, so onSizeChanged repeats layoutArc with the new size.
	 */
	protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (widthSize > heightSize) {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
		layoutArc(getWidth(), getHeight());
	}

	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutArc(w, h);
	}
}
