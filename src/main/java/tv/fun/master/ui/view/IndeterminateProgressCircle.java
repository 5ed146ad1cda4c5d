/*
 * Shows a busy ring: a fixed track arc with two sweep-gradient arcs over it. rotateAnimator swings
 * an angle back and forth without end, and each frame rotates the two gradients by it in opposite
 * directions; fadeOut then fades both gradient paints to transparent. state marks the phase (1
 * spinning, 2 fading, 3 finished), and onDraw keeps requesting frames only in the first two.
 * Listeners get onCircleStart when the spin starts and onCircleEnd when the fade ends, which also
 * ends the spin.
 */
package tv.fun.master.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import tv.fun.master.R;

public class IndeterminateProgressCircle extends View implements Animator.AnimatorListener {
	private RectF bounds;

	private int colorA;

	private int colorB;

	private Paint paintA;

	private Paint paintB;
	
	private Paint trackPaint;

	private Matrix matrixA;

	private Matrix matrixB;

	private SweepGradient gradientA;

	private SweepGradient gradientB;

	private int offset;

	private int inset;

	private int centerX;

	private int centerY;

	private int viewWidth;

	private int viewHeight;

	private int strokeWidth;

	/**
	 * The latest rotateAnimator value, read again in every drawArcs call.
	 */
	private Float angle;

	private int startAngle;

	private int sweepAngle;

	private ValueAnimator rotateAnimator;

	private ValueAnimator fadeAnimator;

	private List<ProgressCircleListener> listeners;

	private int alpha;

	private int state;

	public IndeterminateProgressCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndeterminateProgressCircle(Context context, AttributeSet attrs , int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndeterminateProgressCircle);
		this.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.IndeterminateProgressCircle_circleWidth, 10);
		this.colorA = typedArray.getColor(R.styleable.IndeterminateProgressCircle_clockwiseFromColor, 0xffffffff);
		this.colorB = typedArray.getColor(R.styleable.IndeterminateProgressCircle_clockwiseToColor, 0xffffffff);
		this.startAngle = typedArray.getInt(R.styleable.IndeterminateProgressCircle_startDegree, -1);
		this.sweepAngle = typedArray.getInt(R.styleable.IndeterminateProgressCircle_sweepDegree, -1);
		typedArray.recycle();

		this.state = 1;

		this.paintA = new Paint();
		paintA.setStyle(Paint.Style.STROKE);
		paintA.setStrokeCap(Paint.Cap.ROUND);
		paintA.setAntiAlias(true);
		paintA.setStrokeWidth(this.strokeWidth);

		this.paintB = new Paint();
		paintB.setStyle(Paint.Style.STROKE);
		paintB.setStrokeCap(Paint.Cap.ROUND);
		paintB.setAntiAlias(true);
		paintB.setStrokeWidth(this.strokeWidth);

		this.trackPaint = new Paint();
		this.trackPaint.setColor(getResources().getColor(R.color.home_item_first_circle_origin_color));
		this.trackPaint.setStyle(Paint.Style.STROKE);
		this.trackPaint.setStrokeCap(Paint.Cap.ROUND);
		this.trackPaint.setAntiAlias(true);
		this.trackPaint.setStrokeWidth(this.strokeWidth);

		this.matrixA = new Matrix();
		this.matrixB = new Matrix();

		this.offset = 5;
		// Half the stroke keeps the stroke inside the view: a 10px stroke on a 200px square gives
		// bounds (5, 5, 195, 195).
		this.inset = ((int) Math.floor(this.strokeWidth / 2));
		// Swings from offset degrees before the arc's start to offset degrees past its end, so
		// sweep 270 gives −5 to 275, reversing after each 2 s pass.
		this.rotateAnimator = ValueAnimator.ofFloat(new float[] {-offset, offset + sweepAngle});
		this.rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		this.rotateAnimator.setDuration(2000L);
		this.rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
		this.rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		this.rotateAnimator.addListener(this);

		this.fadeAnimator = ValueAnimator.ofInt(new int[]{255, 0});
		this.fadeAnimator.setInterpolator(new LinearInterpolator());
		this.fadeAnimator.setDuration(500L);
		this.fadeAnimator.addListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		this.centerX = w/2;
		this.centerY = h/2;
		// The two gradients use the colours in swapped order; both are rebuilt on each size change
		// because a SweepGradient's centre is fixed when it is created.
		this.gradientA = new SweepGradient(centerX, centerY, new int[]{colorB, colorA}, null);
		paintA.setShader(gradientA);
		
		this.gradientB = new SweepGradient(centerX, centerY, new int[]{colorA, colorB}, null);
		paintB.setShader(gradientB);
		
		this.bounds = new RectF( inset, inset, w-inset, h-inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawArc( this.bounds, this.startAngle, this.sweepAngle , false, this.trackPaint);
		// In state 3 only the track is drawn and no further frame is requested.
		switch (this.state) {
		case 1:
			drawArcs(canvas);
			invalidate();
			break;
		case 2:
			// The fade value falls from 255 to 0 over 500 ms and is applied to both gradient
			// paints, while the track keeps full opacity.
			this.alpha = ((Integer) this.fadeAnimator.getAnimatedValue());
			this.paintA.setAlpha(this.alpha);
			this.paintB.setAlpha(this.alpha);
			drawArcs(canvas);
			invalidate();
			break;
		}
	}

	private void drawArcs(Canvas canvas) {
		this.angle = (Float) this.rotateAnimator.getAnimatedValue();
		// Gradient A's seam moves forward from the start angle while B's moves back from the end,
		// so the two meet mid-sweep and part again as the angle reverses.
		this.matrixA.setRotate(this.startAngle + this.angle, this.viewWidth/2.0F, this.viewHeight / 2.0F);
		this.gradientA.setLocalMatrix(this.matrixA);
		this.matrixB.setRotate(this.startAngle+this.sweepAngle - this.angle, this.viewWidth/2.0F, this.viewHeight / 2.0F);
		this.gradientB.setLocalMatrix(this.matrixB);
		canvas.drawArc(this.bounds, startAngle, sweepAngle, false, this.paintA);
		canvas.drawArc(this.bounds, startAngle, sweepAngle, false, this.paintB);
	}

	public final void start() {
		this.rotateAnimator.start();
	}

	public final void fadeOut() {
		// Setting the state here, before the fade's own start callback, makes the very next frame
		// draw with the fade value.
		this.state = 2;
		this.fadeAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The spin repeats without end and only the fade's end stops it, so a view detached
		// before fadeOut stops it here.
		this.rotateAnimator.cancel();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if (animation.equals(this.rotateAnimator)) {
			this.state = 1;
			if ((this.listeners != null) && (!this.listeners.isEmpty())) {
				for (int i = 0; i < this.listeners.size(); i++)
					this.listeners.get(i).onCircleStart();
			}
		} else if (animation.equals(this.fadeAnimator)) {
			this.state = 2;
			if ((this.listeners != null) && (!this.listeners.isEmpty())) {
				for (int j = 0; j < this.listeners.size(); j++)
					this.listeners.get(j);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (animation.equals(this.fadeAnimator)) {
			this.state = 3;
			// The spin ends only after the fade, so the arcs keep moving while they fade out.
			this.rotateAnimator.end();
			if ((this.listeners != null) && (!this.listeners.isEmpty())) {
				for (int j = 0; j < this.listeners.size(); j++)
					this.listeners.get(j).onCircleEnd();
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	public final void addListener(
			ProgressCircleListener stateListener) {
		// The list is created on first use; a listener added twice is notified twice.
		if (this.listeners == null)
			this.listeners = new ArrayList<>();
		this.listeners.add(stateListener);
	}
}
