/*
 * Draws an arc progress effect: a full track arc from startAngle over totalSweep, and a second arc
 * in the tail color that grows from startAngle as the public animator runs from 0 to totalSweep
 * over duration. A dot bitmap rides the head of the growing arc and fades near the end. Stroke
 * width, colors, angles, duration and fade percent come from styled attributes by index; the
 * one-argument constructor skips them, leaving them all at zero. onSizeChanged must run before
 * drawing, since onDraw uses the arc rect it builds.
 */
package tv.fun.master.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.fun.master.R;

import unnamed.MeteorViewStyleable;

public class MeteorView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private Paint trackPaint;
    private Paint tailPaint;
    private Paint dotPaint;

    /**
     * While this is 1, onDraw draws the dot and requests the next frame; init sets it to 1.
     */
    private int state;
    private int width;
    private int height;
    private RectF arcRect;
    private int totalSweep;
    private float animatedSweep;
    /**
     * Share of the run, in percent, over which the dot fades out at the end.
     */
    private int fadePercent;

    private int centerX;
    private int centerY;

    private int duration;
    private float strokeWidth;
    private int headColor;
    private int tailColor;
    private int startAngle;

    private Bitmap dotBitmap;
    private int halfDotWidth;

    public ValueAnimator animator;

    public MeteorView(Context context) {
        super(context);
        init();
    }

    public MeteorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeteorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MeteorViewStyleable.MeteorView);
        // Attribute indexes are 0 stroke width, 1 start angle, 2 total sweep, 3 duration, 4 head
        // color, 5 tail color and 6 fade percent. Each falls back to -1 when unset.
        strokeWidth = (float) typedArray.getDimensionPixelSize(0, -1);
        headColor = typedArray.getColor(4, -1);
        tailColor = typedArray.getColor(5, -1);

        duration = typedArray.getInt(3, -1);
        startAngle = typedArray.getInt(1, -1);
        totalSweep = typedArray.getInt(2, -1);
        fadePercent = typedArray.getInt(6, -1);

        typedArray.recycle();
        init();
    }

    private void init() {
        state = 1;
        dotBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_dot_v2);
        Matrix matrix = new Matrix();
        // Scales the dot to home_meteor_dot_size wide, using the same factor on the height to keep
        // its shape.
        float scale = this.getResources().getDimension(R.dimen.home_meteor_dot_size) / (float) this.dotBitmap.getWidth();
        matrix.postScale(scale, scale);
        this.dotBitmap = Bitmap.createBitmap(this.dotBitmap, 0, 0, this.dotBitmap.getWidth(), this.dotBitmap.getHeight(), matrix, false);

        this.trackPaint = new Paint();
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeCap(Paint.Cap.ROUND);
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setStrokeWidth(strokeWidth);
        this.trackPaint.setColor(headColor);

        this.tailPaint = new Paint();
        this.tailPaint.setStyle(Paint.Style.STROKE);
        this.tailPaint.setStrokeCap(Paint.Cap.ROUND);
        this.tailPaint.setAntiAlias(true);
        this.tailPaint.setStrokeWidth(strokeWidth);
        this.tailPaint.setColor(tailColor);

        this.dotPaint = new Paint();

        // Built in init after the attributes are read, because it needs totalSweep and duration.
        animator = ValueAnimator.ofInt(0, totalSweep);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = width / 2;
        centerY = height / 2;
        halfDotWidth = dotBitmap.getWidth() / 2;
        // Insetting the arc by half the dot width keeps the dot inside the view while it sits on
        // the arc.
        arcRect = new RectF(halfDotWidth, halfDotWidth, width - halfDotWidth, height - halfDotWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The full track is drawn in headColor, and the swept part is drawn over it in tailColor.
        canvas.drawArc(arcRect, startAngle, totalSweep, false, trackPaint);
        canvas.drawArc(arcRect, startAngle, animatedSweep, false, tailPaint);
        if (state == 1) {
            canvas.save();
            canvas.rotate(startAngle + animatedSweep, centerX, centerY);
            float progressPercent = 100.0F * animator.getAnimatedFraction();
            // fade the dot out over the last fadePercent percent of the animation
            dotPaint.setAlpha(progressPercent > (float) (100 - fadePercent) ? (int) (255.0F * (100.0F - progressPercent) / (float) fadePercent) : 255);

            if (dotBitmap != null && !dotBitmap.isRecycled()) {
                // With centerX at width / 2, this puts the dot's center at width - halfDotWidth,
                // the right edge of the arc rect, which is on the arc at the rotated angle 0.
                canvas.drawBitmap(dotBitmap, centerX + width / 2 - dotBitmap.getWidth() / 2 - halfDotWidth,
                        centerY - dotBitmap.getHeight() / 2, dotPaint);
            }
            canvas.restore();
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (animator.equals(valueAnimator)) {
            String animatorValue = valueAnimator.getAnimatedValue().toString();
            // The animated Integer, parsed back to the whole degrees swept so far.
            animatedSweep = Integer.valueOf(animatorValue);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        //do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        //do nothing
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        //do nothing
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        //do nothing
    }
}
