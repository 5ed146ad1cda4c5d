package tv.fun.master.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import tv.fun.master.R;

/**
 * Scrolling line chart of speed samples; each value is stored as a y pixel coordinate, so samples
 * taken before the view is laid out map against a height of zero.
 */
public class LineChartView extends View {

	// x: speed threshold, y: percentage of the chart height for that segment
	private static final Point[] SCALE_POINTS = {
		new Point(0, 5),
		new Point(300, 50),
		new Point(1000, 20),
		new Point(2000, 10),
		new Point(5000, 10),
		new Point(12500, 5)
	};
	
	private final Paint mBaselinePaint = new Paint();
    private int mWidth;
    private int mHeight;
    
	private final Paint mStrokePaint;
	private float mStartX;
	private float mAreaWidth;
	private final Path mStrokePath;
	private final Path mPath;
	private final Paint mPaint;
	private LinearGradient mStrokeColors;
	private int mLineAreaCount;
	private LinearGradient mFillColor;
	/**
	 * Holds boxed Float y coordinates in pixels, not raw speeds.
	 */
	private final ArrayList mValues;
	private float mBaseLineHeight;

	public LineChartView(final Context paramContext, final AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		mBaselinePaint.setColor(getResources().getColor(R.color.gray_20));
		mBaselinePaint.setStrokeWidth(1);
		mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStrokeWidth(2);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePath = new Path();
        mPath = new Path();
        mPaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mValues = new ArrayList(30);
	}

	/**
	 * Number of segments across the plot width; onDraw divides by it, so it must be set to a
	 * non-zero value before values are drawn.
	 */
	public void setLineAreaCount(final int paramInt) {
		mLineAreaCount = paramInt;
	}

	/**
	 * Draws the baseline, then the gradient stroke through all samples and a filled area under it
	 * closed down to the bottom edge.
	 */
	protected void onDraw(final Canvas paramCanvas) {
		paramCanvas.drawLine(0f, mBaseLineHeight, mWidth, mBaseLineHeight, mBaselinePaint);
		// Nothing is plotted until onSizeChanged has given the plot area a width.
		if (mAreaWidth < 1f) {
			return;
		}
		// Gradients are built once from the size at first draw and are not rebuilt if the view is
		// resized later.
		if (mStrokeColors == null) {
			mStrokeColors = new LinearGradient(0, 0, mAreaWidth, 0, new int[] { 0xFF00FBFF, 0xFF2AFFBC, 0xFF7AFF60, 0xFFF3FF6D, 0xFFFF5442 }, null,
					Shader.TileMode.CLAMP);
		}
		final Path localPath1 = mStrokePath;
		final Path localPath2 = mPath;
		localPath1.reset();
		localPath2.reset();
		if (mFillColor == null) {
			mFillColor = new LinearGradient(0.0F, 0.0F, 0.0F, getHeight(), 0x22FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		}
		mPaint.setShader(mFillColor);
		// The fill path starts at the bottom-left so that closing it along the bottom edge
		// encloses the area under the line.
		localPath2.moveTo(mStartX, mHeight);
		final int lineWidth = mLineAreaCount;
		final int valueCount = mValues.size();
		int i = 0;
		while (true) {
			if (i >= valueCount) {
				localPath2.addPath(localPath1);
				// Closes the fill down to the bottom at the x of the last sample.
				localPath2.lineTo(mStartX + (valueCount - 1) * mAreaWidth / lineWidth, mHeight);
				localPath2.lineTo(mStartX, mHeight);
				mStrokePaint.setShader(mStrokeColors);
				paramCanvas.drawPath(localPath1, mStrokePaint);
				paramCanvas.drawPath(localPath2, mPaint);
				return;
			}
			if (i == 0) {
				localPath1.moveTo(mStartX, (Float) mValues.get(0));
				localPath2.lineTo(mStartX, (Float) mValues.get(0));
			} else {
				localPath1.lineTo(mStartX + mAreaWidth * i / lineWidth, (Float) mValues.get(i));
			}
			// Every third sample (indices 2, 5, 8, ...) gets a vertical drop line drawn with the
			// fill paint.
			if ((i > 0) && (i % 3 == 2)) {
				paramCanvas.drawLine(mStartX + mAreaWidth * i / lineWidth, (Float) mValues.get(i), mStartX + mAreaWidth * i / lineWidth, mHeight,
						mPaint);
			}
			i++;
		}
	}

	/**
	 * Maps a speed onto the piecewise scale and appends the resulting y coordinate; the list is
	 * never trimmed, so it grows with every call.
	 */
	public final void addValue(final float pspeed) {
		final ArrayList values = mValues;
		// The highest plotted point is capped at 95% of the view height.
		float height = 0.95F * mHeight;
		float findSpeed = 0f;
		float smallPercent = 0f;
		int i = 0;
		while (i < SCALE_POINTS.length) {
			// Speeds at or below 0 use only the first segment's 5%. Speeds above 12500 match no
			// segment and keep the full 95% height.
			if (pspeed <= SCALE_POINTS[i].x) {
				if (i == 0) {
					height = SCALE_POINTS[0].y / 100.0F * height;
				} else {
					// Linear position within a segment. For example, 650 lies halfway between 300
					// and 1000, giving (55 + 0.5*20)% = 65% of the capped height.
					smallPercent = (pspeed - SCALE_POINTS[i - 1].x) / (SCALE_POINTS[i].x - SCALE_POINTS[i - 1].x);
					height = SCALE_POINTS[i].y / 100.0F * height * smallPercent + findSpeed / 100.0F * height;
				}
				break;
			}
			// Accumulates the percentages of the segments already passed.
			findSpeed += SCALE_POINTS[i].y;
			i++;
		}
		// Converts the height into a canvas y, where 0 is the top of the view.
		values.add(mHeight - height);
		invalidate();
	}

	protected void onSizeChanged(final int paramInt1, final int paramInt2, final int paramInt3, final int paramInt4) {
		super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
		mWidth = paramInt1;
		mHeight = paramInt2;
		// Leaves a 4% margin on each side: the plot starts at 4% of the width and spans 92% of it.
		mStartX = mWidth * 0.07999998F / 2.0F;
		mAreaWidth = (mWidth * 0.92F);
		mBaseLineHeight = mHeight - 1.0F;
	}
}
