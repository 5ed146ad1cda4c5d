/*
 * Strokes a 250-degree open ring, 3px wide, with a top-to-bottom gradient from an opaque colour to
 * an almost transparent copy of it, drawn on a software layer.
 */
package tv.fun.master.ui.view;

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
	private int padding;
	private Paint arcPaint;
	private RectF arcRect;
	private LinearGradient gradientShader;
	private int[] gradientColors = { Color.parseColor("#79ff86"),
			Color.parseColor("#0179ff86") };

	public HalfCicleImageView(Context context) {
		super(context);
		this.arcRect = new RectF();
		initPaint();
	}

	public HalfCicleImageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.arcRect = new RectF();
		initPaint();
	}

	private void initPaint() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		this.padding = getResources().getDimensionPixelSize(R.dimen.half_circle_padding);
		this.arcPaint = new Paint();
		this.arcPaint.setStyle(Paint.Style.STROKE);
		this.arcPaint.setStrokeWidth(3.0F);
		this.arcPaint.setAntiAlias(true);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int half = width / 2;
		// A square as wide as the view, centred vertically and shrunk by padding on every side:
		// width 200, height 300 and padding 10 give (10, 60, 190, 240).
		this.arcRect.set(0 + this.padding, height / 2 - half + this.padding,
				half + half - this.padding, height / 2 + half -this.padding);
		// Built once, on the first frame with a width above 1, and then reused even if the view is
		// resized.
		if ((this.gradientShader == null) && (width > 1))
			this.gradientShader = new LinearGradient(half, height / 2 - half ,
					half, height / 2 + half / 1.9F , this.gradientColors, null,
					Shader.TileMode.CLAMP);
		if (this.gradientShader != null)
			this.arcPaint.setShader(this.gradientShader);
		// Runs from 145 degrees to 395, that is 35, leaving a 110-degree gap centred at the
		// bottom.
		canvas.drawArc(this.arcRect, 145.0F, 250.0F, false, this.arcPaint);
	}
}
