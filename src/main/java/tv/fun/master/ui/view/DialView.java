/*
 * Draws a dial made of a full track arc, a progress arc covering a percentage of the same sweep,
 * and optionally a dot bitmap riding the progress end. One ValueAnimator drives progress, 0 to 100
 * by default or between the values set by setSweepRange or animateSweep; each update stores the
 * value and requests a redraw. onMeasure records the spec sizes and onSizeChanged derives the
 * centre and arc rectangle from them, so the geometry depends on that call order.
 */
package tv.fun.master.ui.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.fun.master.R;
import tv.fun.master.util.BitmapScaler;

public class DialView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
	
	protected int viewWidth;
	protected int viewHeight;
	protected RectF arcRect;
	
	protected Paint trackPaint;
	protected Paint progressPaint;
	protected Paint meteorPaint;
	
	protected float strokeWidth;
	protected int trackColor;
	protected int progressColor;
	
	protected int duration;
	protected int progress;

	protected int startAngle;
	protected int sweepAngle;
	
	protected int meteorLength;
	protected boolean showMeteor;
	protected boolean reverseMeteor;
	protected Bitmap meteorBitmap;
	
	protected int centerX;
	protected int centerY;
	
	protected int inset;

    protected ValueAnimator animator;
    protected int state;
	
	public DialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialView);
		this.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.DialView_strokeWidth, -1);
		this.trackColor = typedArray.getColor(R.styleable.DialView_circleColor, 0xffffffff);
		this.progressColor = typedArray.getColor(R.styleable.DialView_sweepedColor, 0xffffffff);
		this.duration = typedArray.getInt(R.styleable.DialView_duration, -1);
		this.startAngle = typedArray.getInt(R.styleable.DialView_startAngle, -1);
		this.sweepAngle = typedArray.getInt(R.styleable.DialView_sweepAngle, -1);
		this.meteorLength = typedArray.getInt(R.styleable.DialView_disappearPercent, -1);
		this.showMeteor = typedArray.getBoolean(R.styleable.DialView_needDot, true);
		this.reverseMeteor = typedArray.getBoolean(R.styleable.DialView_incremental, true);
		typedArray.recycle();
		this.state = 1;
		this.meteorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_dot_v2);
		// Scale factor that makes the dot exactly as wide as home_meteor_dot_size, e.g. a 40px
		// bitmap and a 20px dimension give 0.5.
		float scale = getResources().getDimension(R.dimen.home_meteor_dot_size) / this.meteorBitmap.getWidth();
		this.meteorBitmap = BitmapScaler.scale(this.meteorBitmap, scale);
		this.trackPaint = new Paint();
		this.trackPaint.setStyle(Paint.Style.STROKE);
		this.trackPaint.setStrokeCap(Paint.Cap.ROUND);
		this.trackPaint.setAntiAlias(true);
		this.trackPaint.setStrokeWidth(this.strokeWidth);
		this.trackPaint.setColor(this.trackColor);
		this.progressPaint = new Paint();
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
		this.progressPaint.setAntiAlias(true);
		this.progressPaint.setStrokeWidth(this.strokeWidth);
		this.progressPaint.setColor(this.progressColor);
		this.animator = ValueAnimator.ofInt(new int[] { 0, 100 });
		// Needs the duration attribute to be set, because its fallback of -1 is negative and
		// ValueAnimator.setDuration refuses negative durations.
		this.animator.setDuration(this.duration);
		this.animator.setInterpolator(new LinearInterpolator());
		this.animator.addUpdateListener(this);
		this.animator.addListener(this);
		if (this.showMeteor)
			this.meteorPaint = new Paint();
		// Starting progress is 0 when reverseMeteor is set, so the arc grows from empty, and
		// otherwise 100, a full arc before any animation runs.
		if (this.reverseMeteor)
			this.progress = 0;
		else
			this.progress = 100;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Uses the sizes stored by onMeasure rather than w and h, so it assumes a measure pass has
		// already run with the final sizes.
		this.centerX = (this.viewWidth / 2);
		this.centerY = (this.viewHeight / 2);
		// Insets the arc by half the dot width, or by half the stroke when there is no dot, so
		// neither is clipped at the view edge; a 12px stroke gives an inset of 6.
		if (this.showMeteor)
			this.inset = (this.meteorBitmap.getWidth() / 2);
		else
		    this.inset = ((int)Math.floor(this.strokeWidth / 2.0F));
		this.arcRect = new RectF(this.inset, this.inset, this.viewWidth - this.inset, this.viewHeight - this.inset);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawArcs(canvas);
		switch (this.state) {
		case 1:
			if (this.showMeteor) {
				canvas.save();
				// Turns the canvas so the 0-degree axis points at the progress end: startAngle
				// 135, sweep 270 and progress 50 give 135 + 0.5 × 270 = 270 degrees.
				canvas.rotate((this.startAngle + this.progress / 100.0F * this.sweepAngle), this.centerX, this.centerY);
				this.meteorPaint.setAlpha(getMeteorAlpha());
				// Places the dot on the 0-degree axis with its centre at x = viewWidth − inset,
				// the arc's right edge, so the rotation above carries it onto the progress end.
				if ((this.meteorBitmap != null) && (!this.meteorBitmap.isRecycled()))
					canvas.drawBitmap(this.meteorBitmap, this.centerX + this.viewWidth / 2 - this.meteorBitmap.getWidth() / 2 - this.inset, this.centerY
							- this.meteorBitmap.getHeight() / 2, this.meteorPaint);
				canvas.restore();
			}
			invalidate();
			break;
		}
	}

	protected final void drawArcs(Canvas canvas) {
		canvas.drawArc(this.arcRect, this.startAngle, this.sweepAngle, false, this.trackPaint);
		// The progress arc shares the track's start and rectangle and covers progress percent of
		// the sweep: sweep 270 at progress 40 gives 108 degrees.
		canvas.drawArc(this.arcRect, this.startAngle, this.sweepAngle * (this.progress / 100.0F), false, this.progressPaint);
	}

	private int getMeteorAlpha() {
		// Fades the dot over the last meteorLength percent of the animation: with meteorLength 20,
		// alpha is 10 × 255 / 20 = 127 at 90% and stays 255 up to 80%. The fraction never exceeds
		// 1, so a length of 0 or the -1 fallback never reaches the division.
		float percent = this.animator.getAnimatedFraction() * 100.0F;
		int alpha;
		if (percent > (100 - this.meteorLength))
			alpha = (int) ((100.0F - percent) * 255.0F / this.meteorLength);
		else
			alpha = 255;
		return alpha;
	}

	public void onAnimationUpdate(ValueAnimator animation) {
		if (this.animator.equals(animation)) {
			this.progress = Integer.valueOf(animation.getAnimatedValue().toString());
			postInvalidate();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	public final void addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
		if (this.animator != null)
			this.animator.addUpdateListener(listener);
	}

	public final void startAnimation() {
		if (this.animator != null) {
			this.animator.start();
			postInvalidate();
		}
	}

	/**
	 * The 500 ms start delay stays on the animator, so later startAnimation and animateSweep runs
	 * are delayed as well.
	 */
	public final void startWithDelay() {
		if (this.animator != null) {
			this.animator.setStartDelay(500L);
			this.animator.start();
		}
	}

	/**
	 * Clamps end to 0..100 and makes the next run sweep down from a full dial, e.g. end −5
	 * animates 100 to 0.
	 */
	public final void setSweepRange(int end) {
		if (end < 0)
			end = 0;
		if (end > 100)
			end = 100;
		if (this.animator != null)
			this.animator.setIntValues(new int[] { 100, end });
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		if (this.animator != null)
			this.animator.setInterpolator(interpolator);
	}

	public int getProgressPercent() {
		return this.progress;
	}

	/**
	 * Out-of-range inputs are clamped, so (−10, 130) runs 0 to 100; a sweep already running is
	 * cancelled before its values and duration are replaced.
	 */
	public final void animateSweep(int start, int end, long duration) {
		if (start < 0)
			start = 0;
		if (start > 100)
			start = 100;
		if (end < 0)
			end = 0;
		if (end > 100)
			end = 100;
		if (this.animator != null) {
			if (this.animator.isStarted())
				this.animator.cancel();
			this.animator.setIntValues(new int[] { start, end });
			this.animator.setDuration(duration);
			startAnimation();
		}
	}

}
