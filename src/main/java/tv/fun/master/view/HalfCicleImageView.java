/*
 * Draws a 250-degree arc stroked with a vertical cyan gradient that fades towards transparent,
 * sized from the view width and centred vertically.
 */
package tv.fun.master.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import tv.fun.master.R;

public class HalfCicleImageView extends View {
	private Paint arcPaint;
	private LinearGradient gradient;
	/**
	 * The second color is the same cyan with alpha 0x01, so the stroke fades out along the
	 * gradient.
	 */
	private int[] gradientColors = new int[] {
	        Color.parseColor("#51f1ff"),
	        Color.parseColor("#0151f1ff")
	};
    private RectF arcRect = new RectF();
    private int padding;
	
	
	public HalfCicleImageView(Context context) {
		super(context);
		initPaint();
	}
	
	public HalfCicleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
	    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    padding = getResources().getDimensionPixelSize(R.dimen.half_circle_padding);
		arcPaint = new Paint();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3);
		arcPaint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int radius = width / 2;
		// The arc's circle has radius half the width, centred vertically and inset by padding;
		// width 200, height 300 and padding 10 give the rect 10,60 to 190,240.
		arcRect.set(padding + 0, height / 2 - radius + padding, radius + radius - padding, height / 2 + radius - padding);
		// Built once, at the first draw with width above 1, so later size changes keep the first
		// gradient.
		if (gradient == null && width > 1) {
		    // The gradient runs from the top of the circle to about half a radius below centre:
		    // radius 100 and height 300 give y 50 to about 202.6.
		    gradient = new LinearGradient(radius, height / 2 - radius, radius, height / 2 + radius / 1.9f, gradientColors, null, Shader.TileMode.CLAMP);
		}
		if (gradient != null) {
            arcPaint.setShader(gradient);
        }
		// Starting at 145 degrees and sweeping 250 clockwise leaves a 110-degree gap from 35 to
		// 145, centred at the bottom.
		canvas.drawArc(arcRect, 145, 250, false, arcPaint);
	}
}
