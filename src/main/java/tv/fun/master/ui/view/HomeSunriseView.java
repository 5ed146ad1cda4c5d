/*
 * Draws a fixed arc on a circle, sweeps a gradient tail with a dot at its head once around that
 * circle, then fades the arc's color and stops redrawing. Two animators run in turn: the scan
 * animator feeds currentAngle, its end starts the color animator, and the color animator's end
 * sets the final state. animationState moves only forward, from ANIM_INIT to ANIM_COLOR_ANIM to
 * ANIM_COLOR_ANIM_END. onDraw reads it to decide whether to draw the tail and dot, and whether to
 * ask for another frame. Geometry is fixed in onSizeChanged, and an oval filled with the
 * background color is drawn last, over the arcs.
 */
package tv.fun.master.ui.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.fun.master.R;

public class HomeSunriseView extends View implements ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    //画笔
    private Paint strokePaint;
    private Paint tailPaint;
    private Paint dotPaint;
    private Paint bottomShadePaint;

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    private Bitmap dotBitmap;

    private SweepGradient sweepGradient;

    private RectF circleRect;
    private RectF bottomShadeRect;

    private GradientDrawable bottomGradientDrawable;

    /**
     * 所有色值
     */
    private int[] blueGradientColors;
    private int backgroundGradientColors[];


    private float circleStrokeWidth;
    private float clearCircleRadius;
    private float bottomShadeMarginTop;
    private float bottomShadeOvalWidth;
    private float bottomShadeOvalHeight;
    private float gradientHeight;


    /**
     * 所有角度都是相对于正方向的角度 sin(0)
     */
    private int startAngle;
    private int sweepAngle;
    private int tailSweepAngle;


    /**
     * 动画参数
     */
    private int scanDuration;
    /**
     * Head of the tail in degrees past startAngle, from 0 to 360, set only by the scan animator's
     * updates.
     */
    private float currentAngle;


    private ValueAnimator scanAnimator;
    private ValueAnimator colorAnimator;


    /**
     * 动画状态
     */
    private static final int ANIM_INIT = 1;
    private static final int ANIM_COLOR_ANIM = 2;
    private static final int ANIM_COLOR_ANIM_END = 3;
    /**
     * Holds one of the ANIM_ constants; only onAnimationEnd advances it.
     */
    private int animationState;


    public HomeSunriseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HomeSunriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        animationState = ANIM_INIT;

        Resources resource = getResources();

        scanDuration = resource.getInteger(R.integer.home_scan_duration);

        startAngle = resource.getInteger(R.integer.home_start_angle);
        sweepAngle = resource.getInteger(R.integer.home_sweep_angle);
        tailSweepAngle = resource.getInteger(R.integer.home_tail_sweep_angle);

        resource.getDimension(R.dimen.half_circle_padding);
        circleStrokeWidth = resource.getDimension(R.dimen.home_circle_stroke_width);
        clearCircleRadius = resource.getDimension(R.dimen.clear_anim_circle_radius);
        bottomShadeOvalWidth = resource.getDimension(R.dimen.home_bottom_shade_oval_width);
        bottomShadeOvalHeight = resource.getDimension(R.dimen.home_bottom_shade_oval_height);
        resource.getDimension(R.dimen.home_bottom_halo_margin_top);
        bottomShadeMarginTop = resource.getDimension(R.dimen.home_bottom_shade_margin_top);
        gradientHeight = resource.getDimension(R.dimen.home_gradient_height);


        // Yields whole degrees from 0 to 360 at a constant rate over scanDuration ms, which is one
        // full turn; this view listens to both its updates and its end.
        scanAnimator = ValueAnimator.ofInt(0, 360);
        scanAnimator.setDuration(scanDuration);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addUpdateListener(this);
        scanAnimator.addListener(this);

        int finalColor = resource.getColor(R.color.home_circle_blue_100);
        int tailColor = resource.getColor(R.color.home_circle_blue_0);
        int originColor = resource.getColor(R.color.gray_50);
        // ArgbEvaluator blends each channel from gray to the final blue, giving a boxed Integer
        // color on each frame.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), originColor, finalColor);
        colorAnimator.setDuration(resource.getInteger(R.integer.activity_animation_duration));
        colorAnimator.addUpdateListener(this);
        colorAnimator.addListener(this);


        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(circleStrokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(originColor);


        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);

        tailPaint = new Paint();
        tailPaint.setAntiAlias(true);
        tailPaint.setStyle(Paint.Style.STROKE);
        tailPaint.setStrokeWidth(circleStrokeWidth);

        blueGradientColors = new int[]{tailColor, finalColor};

        int mainBgColorMix = resource.getColor(R.color.main_bg_transparent);
        int mainBgColor = resource.getColor(R.color.main_bg);
        backgroundGradientColors = new int[]{mainBgColorMix, mainBgColor};

        bottomShadePaint = new Paint();
        bottomShadePaint.setAntiAlias(true);
        bottomShadePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomShadePaint.setColor(mainBgColor);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        dotBitmap = BitmapFactory.decodeResource(resource, R.drawable.home_dot, options);

        new BitmapDrawable(dotBitmap);

        Matrix matrix = new Matrix();

        float dotSize = resource.getDimension(R.dimen.home_meteor_dot_size); //亮点直径
        // Scales the decoded dot so its width equals dotSize, with height in proportion; for
        // example, a 40 px bitmap and a 20 px dotSize give a scale of 0.5 and a 20 px dot.
        float scaleDot = dotSize / dotBitmap.getWidth();
        matrix.postScale(scaleDot, scaleDot);

        dotBitmap = Bitmap.createBitmap(dotBitmap, 0, 0, dotBitmap.getWidth(),
                dotBitmap.getHeight(), matrix, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The sweep starts when the view is shown, unless it has already ended; its end starts the
        // color fade, which ends the redraw loop in onDraw.
        if (animationState == ANIM_INIT) {
            scanAnimator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stored here because onSizeChanged derives the center from these sizes, not from its own
        // w and h.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a 400 by 300 view with radius 100 gives center (200, 150) and circleRect
        // (100, 50, 300, 250).
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        //亮点运行
        circleRect = new RectF(centerX - clearCircleRadius, centerY - clearCircleRadius,
                centerX + clearCircleRadius, centerY + clearCircleRadius);

        // Color stops are fractions of a full turn: a tailSweepAngle of 90 gives 0.25, so
        // tailColor at 0° ramps to finalColor at 90°, which is exactly the span of the tail arc
        // that onDraw draws from 0.
        sweepGradient = new SweepGradient(centerX, centerY,
                blueGradientColors, new float[]{0, tailSweepAngle / 360f});


        tailPaint.setShader(sweepGradient);

        // The oval is centred horizontally, and its top sits bottomShadeMarginTop below the view's
        // top.
        bottomShadeRect = new RectF(
                centerX - bottomShadeOvalWidth / 2,
                bottomShadeMarginTop,
                centerX + bottomShadeOvalWidth / 2,
                bottomShadeMarginTop + bottomShadeOvalHeight);

        bottomGradientDrawable =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundGradientColors);
        bottomGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomGradientDrawable.setBounds(0, 0, viewWidth, Math.round(gradientHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The base arc is drawn in every state, in whatever color the color animator last set; it
        // stays gray before the fade.
        canvas.drawArc(circleRect, startAngle, sweepAngle, false, strokePaint);

        if (animationState == ANIM_INIT) {
            canvas.save();
            // Rotates so the tail arc, drawn from 0 to tailSweepAngle, ends at the head, and the
            // shader turns with it. For example, startAngle 180, currentAngle 90 and tail 30
            // rotate by 240, so the tail covers 240° to 270°. The second rotate then puts 0° at
            // 270°, where the dot is drawn on the circle's right edge.
            canvas.rotate(startAngle + currentAngle - tailSweepAngle, centerX, centerY);
            canvas.drawArc(circleRect, 0, tailSweepAngle, false, tailPaint);
            canvas.rotate(tailSweepAngle, centerX, centerY);

            if (dotBitmap != null && !dotBitmap.isRecycled()) {
                canvas.drawBitmap(dotBitmap,
                        centerX + clearCircleRadius - dotBitmap.getWidth() / 2, centerY - dotBitmap.getHeight() / 2,
                        dotPaint);
            }
            // Undoes both rotations so the oval is drawn unrotated.
            canvas.restore();
        }

        canvas.drawOval(bottomShadeRect, bottomShadePaint);

        // Requests the next frame so new animator values keep showing; once the fade ends, this
        // loop stops.
        if (animationState != ANIM_COLOR_ANIM_END) {
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (colorAnimator.equals(animation)) {
            // Color ints are often negative; toString gives a signed decimal that parseInt reads
            // back to the same value.
            strokePaint.setColor(Integer.parseInt(animation.getAnimatedValue().toString()));
        } else if (scanAnimator.equals(animation)) {
            currentAngle = Integer.valueOf(animation.getAnimatedValue().toString());
        }
    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The scan's end starts the fade and leaves ANIM_INIT, so onDraw stops drawing the tail
        // and dot. The fade's end sets the state that stops redrawing. A cancelled ValueAnimator
        // also reports its end, so a cancelled scan still starts the fade.
        if (colorAnimator.equals(animation)) {
            animationState = ANIM_COLOR_ANIM_END;
        } else if (scanAnimator.equals(animation)) {
            colorAnimator.start();
            animationState = ANIM_COLOR_ANIM;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
