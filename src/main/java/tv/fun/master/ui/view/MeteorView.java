/*
 * Draws an arc track with a progress arc and a dot that sweeps along it, and a second scene in
 * which a planet rises through falling wind streaks under a cloud. In mode 1, sweepAnimator moves
 * sweepAngle from 0 to sweepRange, and onDraw keeps redrawing with the dot rotated to the head of
 * the progress arc; when the sweep ends, the mode drops to 0 and only the arcs remain.
 * loadResources needs measured sizes and must run before startClearAnimation, since it decodes the
 * scene bitmaps and builds the clip circle, wind points and wind paint. startClearAnimation starts
 * the planet, alpha, rotate and wind animators, whose listener objects write back through the
 * static accessors, and onDraw paints that scene only while mode and phase are both 2.
 * cancelAnimations stops the two endlessly repeating kinds.
 */
package tv.fun.master.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

import unnamed.AnimHelper;
import unnamed.BitmapScaler;
import unnamed.TailUpdateListener;
import unnamed.AlphaUpdateListener;
import unnamed.RotateUpdateListener;
import unnamed.WindUpdateListener;
import unnamed.MeteorListener;
import unnamed.PlanetCallback;
import unnamed.StyleIds;

import tv.fun.master.R;

public class MeteorView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    public AnimHelper animHelper;
    private int startColor;
    private int endColor;
    private int startAngle;
    private int sweepRange;
    private int fadeRange;
    private float strokeWidth;
    private Paint startPaint;
    private Paint endPaint;
    private Paint windPaint;
    private Paint dotPaint;
    /**
     * 1 draws the sweeping dot, 2 draws the clear scene when phase is also 2, and any other value
     * draws only the arcs.
     */
    public int mode;
    private int centerY;
    private int dotRadius;
    private float sweepAngle;
    private int centerX;
    private int duration;
    /**
     * Starts at 1, startClearAnimation sets it to 2 and setPhaseDone sets it to 3; only 2 lets
     * onDraw paint the clear scene.
     */
    public int phase;
    private int viewWidth;
    private int viewHeight;
    private RectF arcBounds;
    private Bitmap dotBitmap;
    private Bitmap windBitmap;
    private Bitmap planetBitmap;
    private Bitmap tailBitmap;
    private Bitmap cloudBitmap;
    private Rect windSrcRect;
    private Rect windDstRect;
    private Rect planetSrcRect;
    private Rect planetRect;
    private Rect tailSrcRect;
    private Rect tailDstRect;
    private Rect tailRect;
    private int planetAlpha;
    private int cloudAlpha;
    private int cloudY;
    private int cloudOffsetX;
    public ValueAnimator sweepAnimator;
    private Path clipPath;
    private Point[] windPoints;
    private ValueAnimator rotateAnimator;
    private ValueAnimator[] windAnimators;
    public MeteorListener meteorListener;

    public static MeteorListener getMeteorListener(MeteorView v) {
        return v.meteorListener;
    }

    /**
     * Always stores 3 whatever phase is passed, which stops onDraw from painting the clear scene
     * and from invalidating itself in mode 2.
     */
    public static void setPhaseDone(MeteorView v, int phase) {
        v.phase = 3;
    }

    public static void setMode(MeteorView v, int mode) {
        v.mode = mode;
    }

    public static Bitmap getPlanetBitmap(MeteorView v) {
        return v.planetBitmap;
    }

    public static Rect getPlanetRect(MeteorView v) {
        return v.planetRect;
    }

    public static void setPlanetAlpha(MeteorView v, int alpha) {
        v.planetAlpha = alpha;
    }

    public static Rect getTailRect(MeteorView v) {
        return v.tailRect;
    }

    public static void setTailDstRect(MeteorView v, Rect rect) {
        v.tailDstRect = rect;
    }

    public static Bitmap getCloudBitmap(MeteorView v) {
        return v.cloudBitmap;
    }

    public static int getCloudOffsetY(MeteorView v) {
        return v.cloudOffsetY;
    }

    public static void setCloudY(MeteorView v, int y) {
        v.cloudY = y;
    }

    public static void setCloudAlpha(MeteorView v, int alpha) {
        v.cloudAlpha = alpha;
    }

    private int cloudOffsetY;

    public MeteorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeteorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.phase = 1;
        // Attributes are read by index from StyleIds.MeteorView; any that are missing fall back to
        // -1, including the colours, duration and the three angle or percent values.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleIds.MeteorView);
        this.strokeWidth = (float) a.getDimensionPixelSize(0, -1);
        this.startColor = a.getColor(4, -1);
        this.endColor = a.getColor(5, -1);
        this.duration = a.getInt(3, -1);
        this.startAngle = a.getInt(1, -1);
        this.sweepRange = a.getInt(2, -1);
        this.fadeRange = a.getInt(6, -1);
        a.recycle();
        this.mode = 1;
        this.dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_dot_v2);
        this.dotBitmap = BitmapScaler.scale(this.dotBitmap, getResources().getDimension(R.dimen.home_meteor_dot_size) / ((float) this.dotBitmap.getWidth()));
        this.startPaint = new Paint();
        this.startPaint.setStyle(Paint.Style.STROKE);
        this.startPaint.setStrokeCap(Paint.Cap.ROUND);
        this.startPaint.setAntiAlias(true);
        this.startPaint.setStrokeWidth(this.strokeWidth);
        this.startPaint.setColor(this.startColor);
        this.endPaint = new Paint();
        this.endPaint.setStyle(Paint.Style.STROKE);
        this.endPaint.setStrokeCap(Paint.Cap.ROUND);
        this.endPaint.setAntiAlias(true);
        this.endPaint.setStrokeWidth(this.strokeWidth);
        this.endPaint.setColor(this.endColor);
        this.dotPaint = new Paint();
        // The animator is only configured here, not started; the view is both its update listener
        // (to store sweepAngle) and its lifecycle listener (to leave mode 1 on end).
        this.sweepAnimator = ValueAnimator.ofInt(new int[]{0, this.sweepRange});
        this.sweepAnimator.setDuration((long) this.duration);
        this.sweepAnimator.setInterpolator(new LinearInterpolator());
        this.sweepAnimator.addUpdateListener(this);
        this.sweepAnimator.addListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the raw spec sizes, which onSizeChanged and loadResources use as the view's width
        // and height for all geometry.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = this.viewWidth / 2;
        this.centerY = this.viewHeight / 2;
        this.dotRadius = this.dotBitmap.getWidth() / 2;
        // Insets the arc by half the dot's width so that the dot, centred on the arc, stays inside
        // the view; a 200x200 view with a 20-pixel dot gives bounds 10,10 to 190,190.
        this.arcBounds = new RectF((float) this.dotRadius, (float) this.dotRadius, (float) (this.viewWidth - this.dotRadius), (float) (this.viewHeight - this.dotRadius));
    }

    public static void triggerAnimation(MeteorView v) {
        v.startClearAnimation();
    }

    /**
     * Scales the rectangle about its own centre by the factor scale, truncating to int; for
     * 0,0,100,100 and scale 0.5, left becomes 0*1.5/2 + 100*0.5/2 = 25 and right becomes 75.
     */
    public static Rect scaleRect(Rect rect, float scale) {
        float plus = 1.0f + scale;
        float minus = 1.0f - scale;
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        Rect scaled = new Rect();
        scaled.left = (int) (((((float) left) * plus) / 2.0f) + ((((float) right) * minus) / 2.0f));
        scaled.right = (int) (((((float) left) * minus) / 2.0f) + ((((float) right) * plus) / 2.0f));
        scaled.top = (int) (((((float) top) * plus) / 2.0f) + ((((float) bottom) * minus) / 2.0f));
        scaled.bottom = (int) (((((float) bottom) * plus) / 2.0f) + ((((float) top) * minus) / 2.0f));
        return scaled;
    }

    public static void loadResources(MeteorView v) {
        // The sizes below come from viewWidth, viewHeight and dotRadius, so this must run after
        // the view is measured and sized.
        v.animHelper = new AnimHelper();
        v.animHelper.start(v.getContext().getApplicationContext(), new PlanetCallback(v, (byte) 0));
        Resources res = v.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.home_clear_anim_planet);
        bitmap = BitmapScaler.scale(bitmap, res.getDimension(R.dimen.home_clear_anim_planet_width) / ((float) bitmap.getWidth()));
        v.planetSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        v.planetRect = new Rect(v.planetSrcRect);
        // Only the horizontal position is fixed here; the rect keeps the scaled bitmap's size, and
        // its top starts at 0.
        v.planetRect.offsetTo(res.getDimensionPixelOffset(R.dimen.home_clear_anim_planet_offset_x), 0);
        v.planetBitmap = bitmap;
        bitmap = BitmapFactory.decodeResource(res, R.drawable.home_clear_anim_planet_tail);
        bitmap = BitmapScaler.scale(bitmap, res.getDimension(R.dimen.home_clear_anim_tail_height) / ((float) bitmap.getHeight()));
        v.tailSrcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        v.tailRect = new Rect(v.tailSrcRect);
        v.tailRect.offset(res.getDimensionPixelOffset(R.dimen.home_clear_anim_tail_offset_x), 0);
        v.tailBitmap = bitmap;
        Bitmap windBitmap = BitmapFactory.decodeResource(res, R.drawable.home_clear_anim_wind);
        windBitmap = BitmapScaler.scale(windBitmap, res.getDimension(R.dimen.home_clear_anim_wind_height) / ((float) windBitmap.getHeight()));
        v.windSrcRect = new Rect(0, 0, windBitmap.getWidth(), windBitmap.getHeight());
        // Same size as the scaled wind bitmap; onDraw moves it onto each wind point before
        // drawing.
        v.windDstRect = new Rect(v.windSrcRect);
        v.windBitmap = windBitmap;
        Bitmap cloudBitmap = BitmapFactory.decodeResource(res, R.drawable.home_clear_anim_cloud);
        v.cloudBitmap = BitmapScaler.scale(cloudBitmap, res.getDimension(R.dimen.home_clear_anim_cloud_width) / ((float) cloudBitmap.getWidth()));
        v.cloudOffsetX = res.getDimensionPixelOffset(R.dimen.home_clear_anim_cloud_offset_x);
        v.cloudOffsetY = res.getDimensionPixelOffset(R.dimen.home_clear_anim_cloud_offset_y);
        // Circle radius clears the dot and four stroke widths; width 200, dotRadius 10 and stroke
        // 5 give (200 - 10 - 20) / 2 = 85, so wind points spread over x 15 to 185.
        float radius = ((((float) v.viewWidth) - ((float) v.dotRadius)) - (4.0f * v.strokeWidth)) / 2.0f;
        int centerX = v.viewWidth / 2;
        int centerY = v.viewHeight / 2;
        v.clipPath = new Path();
        v.clipPath.addCircle((float) centerX, (float) centerY, radius, Path.Direction.CCW);
        v.windPoints = createWindPoints((int) (((float) centerX) - radius), (int) (((float) centerX) + radius), 6);
        v.windPaint = new Paint();
        v.windPaint.setFilterBitmap(true);
    }

    // one point per equal slice of [start, end], at a random x inside its slice
    private static Point[] createWindPoints(int start, int end, int windNum) {
        Point[] windPoints = new Point[windNum];
        // Adding 1 keeps step at least 1, so nextInt(step) cannot receive 0 when the range is
        // narrower than windNum; with 15 to 185 and 6 points the step is 170 / 6 + 1 = 29, and the
        // last slices can run a few pixels past end.
        int step = ((end - start) / windNum) + 1;
        Random random = new Random();
        for (int i = 0; i < windNum; i++) {
            start += step;
            // After start advances, start - step is the slice's left edge, so x lands in slice i
            // from start + 29i to start + 29i + 28 in the example above.
            windPoints[i] = new Point(start + random.nextInt(step) - step, 0);
        }
        return windPoints;
    }

    public void startClearAnimation() {
        Resources res = getResources();
        // The planet rises from resting on the view's bottom edge to the configured y offset over
        // one second, while the alpha animator fades it in from 0 to 255 over the same time.
        ValueAnimator planetAnim = ValueAnimator.ofInt(new int[]{this.viewHeight - this.planetBitmap.getHeight(), res.getDimensionPixelOffset(R.dimen.home_clear_anim_planet_offset_y)});
        planetAnim.setDuration(1000);
        planetAnim.addUpdateListener(new TailUpdateListener(this, res.getDimensionPixelOffset(R.dimen.home_clear_anim_tail_offset_y)));
        ValueAnimator alphaAnim = ValueAnimator.ofInt(new int[]{0, 255});
        alphaAnim.setDuration(1000);
        alphaAnim.addUpdateListener(new AlphaUpdateListener(this));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{planetAnim, alphaAnim});
        set.start();
        // Runs 1.0 down to 0.6 and back every 800 ms.
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(new float[]{1.0f, 0.6f, 1.0f});
        rotateAnim.addUpdateListener(new RotateUpdateListener(this));
        rotateAnim.setDuration(800);
        // The rotate and wind animators run until cancelAnimations.
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.start();
        this.rotateAnimator = rotateAnim;
        Random random = new Random();
        int windEndY = this.viewHeight - res.getDimensionPixelOffset(R.dimen.home_clear_anim_wind_offset_y);
        int windNum = this.windPoints.length;
        ValueAnimator[] windAnims = new ValueAnimator[windNum];
        for (int i = 0; i < windNum; i++) {
            Point p = this.windPoints[i];
            // Each streak restarts at the top, and a random delay of 0 to 950 ms in 50 ms steps
            // keeps the streaks out of step with one another.
            p.y = 0;
            ValueAnimator windAnim = ValueAnimator.ofInt(new int[]{0, windEndY});
            windAnim.setStartDelay((long) (random.nextInt(20) * 50));
            windAnim.setDuration(800);
            windAnim.addUpdateListener(new WindUpdateListener(this, p));
            windAnim.setRepeatCount(ValueAnimator.INFINITE);
            windAnim.start();
            windAnims[i] = windAnim;
        }
        this.windAnimators = windAnims;
        // The cloud starts at its configured offset, partly transparent at 180 of 255.
        this.cloudY = this.cloudOffsetY;
        this.cloudAlpha = 180;
        // Phase 2 enables the scene branch of onDraw, which also needs mode 2.
        this.phase = 2;
        invalidate();
    }

    public static void cancelAnimations(MeteorView v) {
        if (v.rotateAnimator != null) {
            v.rotateAnimator.cancel();
            v.rotateAnimator = null;
        }
        if (v.windAnimators != null) {
            int i;
            int windNum = v.windAnimators.length;
            for (i = 0; i < windNum; i++) {
                v.windAnimators[i].cancel();
            }
            // Nulling the fields makes repeated calls do nothing.
            v.windAnimators = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        // The full track is drawn first in startColor, and the progress arc from the same start
        // angle is drawn over it in endColor.
        canvas.drawArc(this.arcBounds, (float) this.startAngle, (float) this.sweepRange, false, this.startPaint);
        canvas.drawArc(this.arcBounds, (float) this.startAngle, this.sweepAngle, false, this.endPaint);
        switch (this.mode) {
            case 1:
                canvas.save();
                // The dot is drawn at angle 0, so rotating by startAngle plus sweepAngle puts it
                // at the head of the progress arc.
                canvas.rotate(this.sweepAngle + ((float) this.startAngle), (float) this.centerX, (float) this.centerY);
                int alpha;
                float fraction = this.sweepAnimator.getAnimatedFraction() * 100.0f;
                int fadeStart = 100 - this.fadeRange;
                Paint paint = this.dotPaint;
                // the dot fades out over the last fadeRange percent of the sweep
                if (fraction > ((float) fadeStart)) {
                    // With fadeRange 20 and the sweep at 90 percent, fadeStart is 80 and alpha is
                    // 255 * 10 / 20 = 127, reaching 0 at 100 percent.
                    alpha = (int) ((255.0f * (100.0f - fraction)) / ((float) this.fadeRange));
                } else {
                    alpha = 255;
                }
                paint.setAlpha(alpha);
                if (this.dotBitmap != null && !this.dotBitmap.isRecycled()) {
                    // Since dotRadius is half this bitmap's width, x works out to viewWidth minus
                    // the dot width; for width 200 and a 20-pixel dot, the dot's centre is at 190,
                    // which is the right edge of arcBounds, on the arc.
                    canvas.drawBitmap(this.dotBitmap, (float) ((this.centerX + (this.viewWidth / 2)) - (this.dotBitmap.getWidth() / 2)) - ((float) this.dotRadius), (float) (this.centerY - (this.dotBitmap.getHeight() / 2)), this.dotPaint);
                }
                canvas.restore();
                // onAnimationUpdate only stores sweepAngle, so redrawing continuously from here is
                // what makes the sweep visible.
                invalidate();
                return;
            case 2:
                if (this.phase == 2) {
                    canvas.save();
                    canvas.clipPath(this.clipPath);
                    int windNum = this.windPoints.length;
                    for (i = 0; i < windNum; i++) {
                        Point p = this.windPoints[i];
                        this.windDstRect.offsetTo(p.x, p.y);
                        // Streaks brighten as they fall; at half the view height the alpha is 127.
                        this.windPaint.setAlpha((p.y * 255) / this.viewHeight);
                        canvas.drawBitmap(this.windBitmap, this.windSrcRect, this.windDstRect, this.windPaint);
                    }
                    // tailDstRect is assigned only through setTailDstRect, so it must be set
                    // before the first phase-2 frame; here it keeps its left edge and follows
                    // tailRect's top.
                    this.tailDstRect.offsetTo(this.tailDstRect.left, this.tailRect.top);
                    canvas.drawBitmap(this.tailBitmap, this.tailSrcRect, this.tailDstRect, null);
                    this.windPaint.setAlpha(this.planetAlpha);
                    canvas.drawBitmap(this.planetBitmap, this.planetSrcRect, this.planetRect, this.windPaint);
                    // Restoring before the cloud leaves the cloud unclipped by the circle, while
                    // wind, tail and planet stay inside it.
                    canvas.restore();
                    this.windPaint.setAlpha(this.cloudAlpha);
                    canvas.drawBitmap(this.cloudBitmap, (float) this.cloudOffsetX, (float) this.cloudY, this.windPaint);
                    invalidate();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if (this.sweepAnimator.equals(animator)) {
            // Other animators report to their own listeners, so only the sweep value is taken,
            // converted through its string form to a whole number of degrees.
            this.sweepAngle = (float) Integer.valueOf(animator.getAnimatedValue().toString()).intValue();
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only the sweep animator has this view as a lifecycle listener, so when the sweep ends
        // the dot disappears and onDraw stops invalidating itself.
        this.mode = 0;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
