/*
 * Draws a scan animation: a fixed arc, a dot with a gradient tail that runs once around the
 * circle, and a filled oval shade. init loads sizes, angles and colors from resources and builds
 * both animators and all paints. onSizeChanged derives the center, circle rect, tail gradient and
 * shade rect, so layout must happen before drawing. The sweep animator updates currentAngle while
 * onDraw redraws every frame. Its end starts the color animator, which tints the base arc from
 * gray to blue, and phase moves from moving to between to end, where redrawing stops.
 */
package tv.fun.master.view;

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

/**
 * 扫描动画控件
 */
public class HomeSunriseView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * Drawing phases: while PHASE_MOVING the tail and dot follow the sweep, PHASE_BETWEEN hides
     * them while the arc color fades, and PHASE_END stops the redraw loop in onDraw.
     */
    private static final int PHASE_MOVING = 1;
    private static final int PHASE_BETWEEN = 2;
    private static final int PHASE_END = 3;

    //绘制圆弧的画笔
    private Paint strokePaint;
    //绘制小球滚动的渐变画笔
    private Paint tailPaint;
    //绘制阴影的画笔
    private Paint shadePaint;
    //绘制小球的画笔
    private Paint dotPaint;

    //整个控件起始角度
    private int startAngle;
    //整个控件扫过的角度
    private int sweepAngle;
    //小球滚动经过的渐变角度
    private int tailSweepAngle;

    //控件的宽度
    private int measuredWidth;
    //控件的高度
    private int measuredHeight;
    //圆弧半径
    private float circleRadius;
    //圆弧矩形
    private RectF circleRect;
    //控件的宽度的中心点
    private int centerX;
    //控件的高度的一半
    private int centerY;

    //扫描一轮动画的过渡颜色动画
    private ValueAnimator colorAnimator;
    //小球转动的角度
    private float currentAngle;
    //小球转动一轮的动画
    private ValueAnimator sweepAnimator;
    /**
     * Length in ms of one 0 to 360 degree lap of the dot, read from resources.
     */
    private int scanDuration;
    private int phase;

    //小球旋转底部阴影渐变矩形
    private RectF shadeRect;
    //小球旋转底部阴影矩形高度
    private float shadeOvalHeight;
    //小球旋转底部阴影矩形宽度
    private float shadeOvalWidth;

    //小球渐变颜色从有到无的颜色数组
    private int[] gradientColors;
    //渐变颜色
    private SweepGradient sweepGradient;
    //渐变背景的颜色数组
    private int[] bgColors;
    //渐变背景的高度
    private float gradientHeight;
    //渐变背景
    private GradientDrawable bottomGradient;
    //圆弧缺口底部阴影的margin top
    private float shadeMarginTop;

    //用于绘制小球旋转的渐变圆弧的线宽
    private float strokeWidth;

    /**
     * Dot image already scaled to home_meteor_dot_size in init and drawn centered on the arc at
     * the head of the tail.
     */
    private Bitmap dotBitmap;

    public HomeSunriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeSunriseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE,null);
        phase = PHASE_MOVING;
        Resources resources = getResources();
        scanDuration = resources.getInteger(R.integer.home_scan_duration);
        startAngle = resources.getInteger(R.integer.home_start_angle);
        sweepAngle = resources.getInteger(R.integer.home_sweep_angle);
        tailSweepAngle = resources.getInteger(R.integer.home_tail_sweep_angle);
        resources.getDimension(R.dimen.half_circle_padding);
        strokeWidth = resources.getDimension(R.dimen.home_circle_stroke_width);
        circleRadius = resources.getDimension(R.dimen.clear_anim_circle_radius);

        shadeOvalWidth = resources.getDimension(R.dimen.home_bottom_shade_oval_width);
        shadeOvalHeight = resources.getDimension(R.dimen.home_bottom_shade_oval_height);
        resources.getDimension(R.dimen.home_bottom_halo_margin_top);
        shadeMarginTop = resources.getDimension(R.dimen.home_bottom_shade_margin_top);
        gradientHeight = resources.getDimension(R.dimen.home_gradient_height);

        // Integer degrees from 0 to 360 at constant speed, so currentAngle grows evenly and the
        // dot makes exactly one lap. This view gets both the updates and the end.
        sweepAnimator = ValueAnimator.ofInt(0, 360);
        sweepAnimator.setDuration(scanDuration);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.addUpdateListener(this);
        sweepAnimator.addListener(this);

        int colorBlue100 = resources.getColor(R.color.home_circle_blue_100);
        int colorBlue0 = resources.getColor(R.color.home_circle_blue_0);
        int colorGrow25 = resources.getColor(R.color.gray_50);

        // Fades the base arc from the gray it starts in to full blue after the lap. It is started
        // only from onAnimationEnd of the sweep.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorGrow25, colorBlue100);
        colorAnimator.setDuration(resources.getInteger(R.integer.activity_animation_duration));
        colorAnimator.addUpdateListener(this);
        colorAnimator.addListener(this);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(colorGrow25);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);

        tailPaint = new Paint();
        tailPaint.setAntiAlias(true);
        tailPaint.setStyle(Paint.Style.STROKE);
        tailPaint.setStrokeWidth(strokeWidth);

        // The tail runs from blue0 at its back end to blue100 at the dot. onSizeChanged spreads
        // these colors over the first tailSweepAngle degrees of a SweepGradient.
        gradientColors = new int[]{colorBlue0, colorBlue100};
        bgColors = new int[]{resources.getColor(R.color.main_bg_transparent), resources.getColor(R.color.main_bg)};

        shadePaint = new Paint();
        shadePaint.setAntiAlias(true);
        shadePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadePaint.setColor(resources.getColor(R.color.main_bg));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        Bitmap originBitmap = BitmapFactory.decodeResource(resources, R.drawable.home_dot, options);

        new BitmapDrawable(originBitmap);
        Matrix matrix = new Matrix();
        float dotSize = resources.getDimension(R.dimen.home_meteor_dot_size);
        // The same factor on both axes keeps the aspect ratio. For example, a 64 px wide source
        // and a 16 px dotSize give 0.25, so the result is 16 px wide and a quarter of the source
        // height.
        float scale = dotSize / originBitmap.getWidth();
        matrix.postScale(scale, scale);
        dotBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The sweep starts when the view is shown, unless it has already ended; its end starts the
        // color fade, which ends the redraw loop in onDraw.
        if (phase == PHASE_MOVING) {
            sweepAnimator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These sizes come from the measure spec, not the final layout; onSizeChanged takes the
        // center from them.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = measuredWidth / 2;
        centerY = measuredHeight / 2;
        circleRect = new RectF(centerX - circleRadius, centerY - circleRadius, centerX
                + circleRadius, centerY + circleRadius);

        // SweepGradient stops are fractions of a full turn from the 3 o'clock axis, so a
        // tailSweepAngle of 90 puts blue100 at 0.25. Because onDraw rotates the canvas before
        // drawing, the gradient turns with the tail.
        float[] gradientPercents = new float[]{0, (float) tailSweepAngle / 360};
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, gradientPercents);
        tailPaint.setShader(sweepGradient);

        // The shade oval is centered horizontally but placed from the top by shadeMarginTop, not
        // from centerY. It is filled with the main background color.
        shadeRect = new RectF(centerX - shadeOvalWidth / 2, shadeMarginTop, centerX + shadeOvalWidth / 2,
                shadeMarginTop + shadeOvalHeight);

        bottomGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
        bottomGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomGradient.setBounds(0, 0, measuredWidth, Math.round(gradientHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base arc is drawn first on each frame with strokePaint, whose color the fade
        // animator changes.
        canvas.drawArc(circleRect, startAngle, sweepAngle, false, strokePaint);
        if (phase == PHASE_MOVING) {
            canvas.save();
            // Rotates so that local angle 0 is the back of the tail. For example, startAngle 135,
            // currentAngle 90 and tailSweepAngle 60 give 165, so the tail covers 165 to 225
            // degrees.
            canvas.rotate(startAngle + currentAngle - tailSweepAngle, centerX, centerY);
            canvas.drawArc(circleRect, 0, tailSweepAngle, false, tailPaint);
            // Adds the tail length, so the x axis now points at the head (225 in the example) and
            // the dot is drawn one radius out along it.
            canvas.rotate(tailSweepAngle, centerX, centerY);
            if (dotBitmap != null && !dotBitmap.isRecycled()) {
                canvas.drawBitmap(dotBitmap, centerX + circleRadius - dotBitmap.getWidth() / 2,
                        centerY - dotBitmap.getHeight() / 2, dotPaint);
            }
            canvas.restore();
        }
        // The shade oval is drawn last so it covers whatever parts of the arcs lie under it.
        canvas.drawOval(shadeRect, shadePaint);
        // Asking for another frame keeps the moving dot and the color fade visible; once the fade
        // ends, no more frames are requested.
        if (phase != PHASE_END) invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // ArgbEvaluator yields an Integer. Its string form, which is negative for opaque colors,
        // parses back to the same packed ARGB int.
        if (colorAnimator.equals(animation)) {
            String animatorValue = animation.getAnimatedValue().toString();
            strokePaint.setColor(Integer.parseInt(animatorValue));
        } else if (sweepAnimator.equals(animation)) {
            String animatorValue = animation.getAnimatedValue().toString();
            // Whole degrees travelled past the start angle, used by onDraw to place the tail and
            // dot.
            currentAngle = Integer.valueOf(animatorValue);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        //do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Fade done: the next onDraw draws the final state and stops invalidating.
        if (colorAnimator.equals(animation)) {
            phase = PHASE_END;
        } else if (sweepAnimator.equals(animation)) {
            // Lap done: start the color fade and hide the tail and dot.
            colorAnimator.start();
            phase = PHASE_BETWEEN;
        }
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
