/*
 * Plots a running series of speed samples as a gradient line, with a faded area below it and a
 * one-pixel baseline at the bottom. addValue maps each speed to a y coordinate through a piecewise
 * scale and appends it. onSizeChanged fixes the plotting area, and onDraw spreads the stored
 * points across it using the interval count from setLineAreaCount. Each value keeps the pixel
 * height it had when it was added.
 */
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
	private final Path mFillPath;
	private final Paint mFillPaint;
	private LinearGradient mStrokeColors;
	/**
	 * Number of intervals across the plot width. Point i sits at mAreaWidth * i / mLineAreaCount
	 * from the left edge, so a count of 29 puts the 30th value on the right edge.
	 */
	private int mLineAreaCount;
	private LinearGradient mFillColor;
	private final ArrayList<Float> mValues;
	private float mBaseLineHeight;

	public LineChartView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mBaselinePaint.setColor(getResources().getColor(R.color.gray_20));
		mBaselinePaint.setStrokeWidth(1);
		mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStrokeWidth(2);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePath = new Path();
        mFillPath = new Path();
        mFillPaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mValues = new ArrayList<>(30);
	}

	public void setLineAreaCount(final int count) {
		mLineAreaCount = count;
	}

	protected void onDraw(final Canvas canvas) {
		canvas.drawLine(0f, mBaseLineHeight, mWidth, mBaseLineHeight, mBaselinePaint);
		// Until onSizeChanged has given a usable width, only the baseline is drawn.
		if (mAreaWidth < 1f) {
			return;
		}
		// Both gradients are built once, from the width and height at the first frame that gets
		// this far.
		if (mStrokeColors == null) {
			mStrokeColors = new LinearGradient(0, 0, mAreaWidth, 0, new int[] { 0xFF00FBFF, 0xFF2AFFBC, 0xFF7AFF60, 0xFFF3FF6D, 0xFFFF5442 }, null,
					Shader.TileMode.CLAMP);
		}
		final Path strokePath = mStrokePath;
		final Path fillPath = mFillPath;
		strokePath.reset();
		fillPath.reset();
		if (mFillColor == null) {
			mFillColor = new LinearGradient(0.0F, 0.0F, 0.0F, getHeight(), 0x22FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		}
		mFillPaint.setShader(mFillColor);
		// The fill outline starts at the bottom below the first point, rises to it, follows the
		// stroke, drops below the last point and returns along the bottom.
		fillPath.moveTo(mStartX, mHeight);
		final int areaCount = mLineAreaCount;
		final int valueCount = mValues.size();
		int i = 0;
		while (true) {
			if (i >= valueCount) {
				fillPath.addPath(strokePath);
				fillPath.lineTo(mStartX + (valueCount - 1) * mAreaWidth / areaCount, mHeight);
				fillPath.lineTo(mStartX, mHeight);
				mStrokePaint.setShader(mStrokeColors);
				canvas.drawPath(strokePath, mStrokePaint);
				canvas.drawPath(fillPath, mFillPaint);
				return;
			}
			if (i == 0) {
				strokePath.moveTo(mStartX, mValues.get(0));
				fillPath.lineTo(mStartX, mValues.get(0));
			} else {
				strokePath.lineTo(mStartX + mAreaWidth * i / areaCount, mValues.get(i));
			}
			// Every third point (indices 2, 5, 8 and so on) gets a vertical line down to the
			// bottom, drawn with the fill paint.
			if ((i > 0) && (i % 3 == 2)) {
				canvas.drawLine(mStartX + mAreaWidth * i / areaCount, mValues.get(i), mStartX + mAreaWidth * i / areaCount, mHeight,
						mFillPaint);
			}
			i++;
		}
	}

	public final void addValue(final float speed) {
		// Heights are capped at 95% of the view. The scale percentages add up to 100, so any speed
		// above 12500 keeps the full capped height, and any speed up to 0 gets 5% of it.
		float height = 0.95F * mHeight;
		float passedPercent = 0f;
		float segmentFraction = 0f;
		int i = 0;
		while (i < SCALE_POINTS.length) {
			if (speed <= SCALE_POINTS[i].x) {
				if (i == 0) {
					height = SCALE_POINTS[0].y / 100.0F * height;
				} else {
					// Linear position within a segment. For example, 650 lies halfway between 300
					// and 1000, giving (55 + 0.5*20)% = 65% of the capped height.
					segmentFraction = (speed - SCALE_POINTS[i - 1].x) / (SCALE_POINTS[i].x - SCALE_POINTS[i - 1].x);
					height = SCALE_POINTS[i].y / 100.0F * height * segmentFraction + passedPercent / 100.0F * height;
				}
				break;
			}
			passedPercent += SCALE_POINTS[i].y;
			i++;
		}
		// The value is stored as a y coordinate measured from the top, so faster speeds are drawn
		// higher.
		mValues.add(mHeight - height);
		invalidate();
	}

	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// The plot uses the middle 92% of the width. A 1000 pixel view starts at x 40 and spans
		// 920 pixels.
		mStartX = mWidth * (1.0F - 0.92F) / 2.0F;
		mAreaWidth = (mWidth * 0.92F);
		mBaseLineHeight = mHeight - 1.0F;
	}
}
