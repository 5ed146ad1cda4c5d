/*
 * Draws a water-filling ball. Each frame builds two sine-wave paths across the view, fills the
 * circle-clipped front wave with translucent water, draws the progress bitmap clipped below the
 * back wave, and strokes the back wave's outline inside the circle. The waterline comes from
 * waveBaseY, which onAnimationUpdate sets from the animated float, so a value rising from 0 to 1
 * lifts the water from bottom to top. onDraw calls invalidate at its end, so the waves keep moving
 * between animator updates, and progressAnimator updates also send an integer percent to the
 * listener.
 */
package tv.fun.master.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import tv.fun.master.R;

import unnamed.ClearProgressListener;

public final class ClearAnimView extends View implements ValueAnimator.AnimatorUpdateListener {

    private final Path backWavePath;
    private final Path frontWavePath;
    public ClearProgressListener listener;
    private Path clipCircle;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint waterPaint;
    public ValueAnimator fillAnimator;
    public ValueAnimator progressAnimator;
    /**
     * Wavelength as a fraction of the view width; at 1.0 one full sine period spans the view.
     */
    private float waveScale;
    /**
     * Zero until the first draw or animator update; onDraw then defaults it to 80% of the height.
     */
    private float waveBaseY;
    private float wavePhase;
    private float waveLength;
    private int waveAmplitude;
    private double wavePhaseBack;
    /**
     * Angular frequency 2π / waveLength; a 400-pixel-wide view with waveScale 1 gives about 0.0157
     * rad per pixel.
     */
    private double waveFrequency;
    private float phaseStep;
    private Bitmap progressBitmap;
    private final Rect srcRect;
    private final Rect dstRect;

    public ClearAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = null;
        fillAnimator = null;
        progressAnimator = null;
        backWavePath = new Path();
        frontWavePath = new Path();
        clipCircle = new Path();
        fillPaint = new Paint();
        strokePaint = new Paint();
        waterPaint = new Paint();
        wavePhase = 0.0F;
        // Starting the two phases 0.8 rad apart keeps the two waves from lining up.
        wavePhaseBack = 0.8F;
        srcRect = new Rect();
        dstRect = new Rect();
        // software layer so that clipPath works
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        fillPaint.setStyle(android.graphics.Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint.setColor(0xff2a4d64);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.0F);
        strokePaint.setAntiAlias(true);
        waterPaint.setColor(0x993c7fc1);
        waterPaint.setStyle(android.graphics.Paint.Style.FILL);
        waterPaint.setAntiAlias(true);
        waveScale = 1.0F;
        waveAmplitude = 5;
        phaseStep = 0.09F;
        progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clear_progress_fg);
        // srcRect covers the whole bitmap; dstRect is set at the first draw to the clip circle's
        // bounding square.
        srcRect.set(0, 0, progressBitmap.getWidth(), progressBitmap.getHeight());
    }

    public static ClearProgressListener getListener(ClearAnimView view) {
        return view.listener;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float x;
        int height;
        backWavePath.reset();
        frontWavePath.reset();
        int width = getWidth();
        height = getHeight();
        if (waveBaseY <= 0.0F) {
            waveBaseY = 0.8F * (float)height;
        }
        waveLength = (float)width * waveScale;
        waveFrequency = 2 * Math.PI / (double)waveLength;
        // The circle path and dstRect are built once from the size at the first draw, and later
        // size changes do not rebuild them.
        if (clipCircle.isEmpty()) {
            float radius = getResources().getDimension(R.dimen.clear_anim_circle_radius);
            clipCircle.addCircle(width / 2, height / 2, radius, android.graphics.Path.Direction.CCW);
            dstRect.set((width / 2) - (int)radius, (height / 2) - (int)radius, (width / 2) + (int)radius, (height / 2) + (int)radius);
        }
        // Both phases advance by phaseStep each frame; the reset to zero fires only once a phase
        // exceeds Float.MAX_VALUE.
        if (wavePhaseBack > Float.MAX_VALUE) {
            wavePhaseBack = 0.0D;
        } else {
            wavePhaseBack += phaseStep;
        }
        if (wavePhase > Float.MAX_VALUE) {
            wavePhase = 0.0F;
        } else {
            wavePhase += phaseStep;
        }
        x = 0.0F;
        // two sine waves, the back one clips the progress bitmap
        backWavePath.moveTo(0F, height);
        float backX;
        for (backX = 0.0F; backX <= (float)width; backX += 2.0F) {
            // Each point sits up to waveAmplitude pixels above or below waveBaseY; sampling every
            // 2 pixels, a 400-pixel-wide view gives 201 points per wave.
            float backY = (float)((double)waveBaseY + (double)waveAmplitude * Math.sin((double)(waveFrequency * backX) + (double)wavePhase));
            backWavePath.lineTo(backX, backY);
        }

        // Dropping to the bottom-right corner after starting at the bottom-left makes the path
        // enclose the area under the wave, which the fill and clip rely on.
        backWavePath.lineTo(width, height);
        frontWavePath.moveTo(0F, height);
        for (; x <= (float)width; x += 2.0F) {
            float frontY = (float)((double)waveBaseY + (double)waveAmplitude * Math.sin((double)(waveFrequency * x) + wavePhaseBack));
            frontWavePath.lineTo(x, frontY);
        }

        frontWavePath.lineTo(width, height);
        canvas.save();
        canvas.clipPath(clipCircle);
        canvas.drawPath(frontWavePath, waterPaint);
        canvas.restore();
        canvas.save();
        canvas.clipPath(backWavePath);
        // Clipped only by the back wave, so the bitmap shows inside dstRect below that waterline.
        canvas.drawBitmap(progressBitmap, srcRect, dstRect, null);
        canvas.restore();
        canvas.save();
        canvas.clipPath(clipCircle);
        canvas.drawPath(backWavePath, strokePaint);
        canvas.restore();
        // Requesting another draw from onDraw keeps the waves moving for as long as the view is
        // drawn.
        invalidate();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Expects the animator to produce Float values; 0.25 on a view 400 pixels tall puts the
        // waterline at y=300.
        waveBaseY = (1.0F - ((Float)animator.getAnimatedValue()).floatValue()) * (float)getHeight();
        if (animator == progressAnimator && listener != null) {
            ClearProgressListener progressListener = listener;
            // The percent comes from the animated fraction, not the value, so halfway through the
            // run reports 50.
            int progress = (int)(animator.getAnimatedFraction() * 100F);
            progressListener.onProgress(progress);
        }
    }
}
