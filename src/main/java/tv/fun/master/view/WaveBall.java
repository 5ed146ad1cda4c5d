/*
 * Draws a circle outline with a moving wave filling its lower part. onMeasure works out the
 * radius, horizontal edges and wave period from the measured size, and builds the circle path and
 * a vertical gradient paint. onDraw rebuilds the wave path each frame with an advanced phase,
 * strokes the circle, clips to both the wave region and the circle, and fills with the gradient.
 * Each draw posts the next one about 33 ms later, so the view keeps animating.
 */
package tv.fun.master.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import tv.fun.master.R;

public class WaveBall extends View {
    private Path circlePath;
    private Paint strokePaint;
    private Paint fillPaint;
    private Path wavePath;
    private Shader gradient;
    private int strokeWidth;
    private int padding;
    private int radius;
    private int leftX;
    private int rightX;
    private int viewWidth;
    private int bottomY;
    private float waveLength;
    private float waveScale;
    private int amplitude;
    private double angleStep;
    private float phase;
    private float clipRight;
    private float phaseStep;
    private int viewHeight;

    public WaveBall(Context context) {
        super(context);
        // strokeWidth is set before initPaints because that method uses it for the outline paint.
        this.strokeWidth = 1;
        initPaints();
    }

    public WaveBall(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.strokeWidth = 1;
        initPaints();
    }

    public WaveBall(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.strokeWidth = 1;
        initPaints();
    }

    private void initPaints() {
        // A software layer, which the non-rectangular clipPath calls in onDraw need on older
        // hardware-accelerated canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth((float) this.strokeWidth);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.parseColor("#b3ffffff"));
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.waveScale = 1.0f;
        // A 5 px wave height; the phase starts at 5·0.4 = 2.0 and grows by 0.04 each frame.
        this.amplitude = 5;
        this.phaseStep = 0.04f;
        this.phase = ((float) this.amplitude) * 0.4f;
        this.padding = getResources().getDimensionPixelSize(R.dimen.half_circle_padding);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Radius is half the smaller spec size minus padding; for 200×160 with padding 10 it is
        // 80−10 = 70.
        this.radius = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) / 2;
        this.radius -= this.padding;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With waveScale 1, one sine period spans the diameter, and angleStep = 2π/waveLength
        // advances one period per waveLength pixels.
        this.waveLength = ((float) (this.radius * 2)) * this.waveScale;
        // For width 200 and radius 70, leftX = 100−70+0 = 30 (1/2 is 0 in integer math), rightX =
        // 30+140−1 = 169, and clipRight = 171.
        this.leftX = (this.viewWidth / 2) - this.radius;
        this.leftX += this.strokeWidth / 2;
        this.rightX = (this.leftX + (this.radius * 2)) - this.strokeWidth;
        // The bottom edge is at the diameter measured from the top, not from the vertically
        // centered circle.
        this.bottomY = this.radius * 2;
        this.clipRight = ((float) this.rightX) + 2.0f;
        this.angleStep = 2 * Math.PI / ((double) this.waveLength);
        this.wavePath = new Path();
        this.circlePath = new Path();
        // The circle is centered in the view, even though the edges above come from the width
        // only.
        this.circlePath.addCircle((float) (this.viewWidth / 2), (float) (this.viewHeight / 2), (float) this.radius, Path.Direction.CCW);
        float y0 = ((float) this.viewHeight) * 0.55f;
        float y1 = ((float) this.viewHeight) * 0.85f;
        // The gradient runs from 55% to 85% of the view height, and CLAMP keeps the end colors
        // beyond that band.
        this.gradient = new LinearGradient(0.0f, y0, 0.0f, y1, Color.parseColor("#11ffffff"), Color.parseColor("#01ffffff"), Shader.TileMode.CLAMP);
        this.fillPaint.setShader(this.gradient);
    }

    protected void onDraw(Canvas canvas) {
        this.wavePath.reset();
        if (this.phase > Float.MAX_VALUE) {
            this.phase = 0.0f;
        } else {
            // Adding phaseStep each frame shifts the sine sideways, which makes the wave appear to
            // move.
            this.phase += this.phaseStep;
        }
        this.wavePath.moveTo((float) this.leftX, (float) this.bottomY);
        // Points every 2 px; y = amplitude·sin(x·angleStep + phase) + 1.2·radius, so with radius
        // 70 the wave swings between 79 and 89.
        for (float x = 0.0f; x <= this.clipRight; x += 2.0f) {
            float y = (float) (((double) this.amplitude) * Math.sin((((double) x) * this.angleStep) + ((double) this.phase)) + this.radius * 2 * 0.6f);
            this.wavePath.lineTo(x, y);
        }
        // Dropping to the bottom-right corner closes the region under the wave so it can be
        // clipped and filled.
        this.wavePath.lineTo((float) this.rightX, (float) this.bottomY);
        // Posted before drawing, giving roughly 30 frames per second for as long as the view keeps
        // drawing.
        postInvalidateDelayed(33);
        // The outline is drawn before any clip, so the whole circle shows.
        canvas.drawPath(this.circlePath, this.strokePaint);
        canvas.save();
        // Each clipPath intersects with the current clip, so the fill lands only where the wave
        // region and the circle overlap; restore removes the clip again.
        canvas.clipPath(this.wavePath);
        canvas.clipPath(this.circlePath);
        canvas.drawPath(this.wavePath, this.fillPaint);
        canvas.restore();
    }
}
