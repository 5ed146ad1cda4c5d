/*
 * A FrameLayout that builds a FocusDrawer from the focusDrawable attribute of the FocusView
 * styleable and passes it the canvas after the children are drawn.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.fun.master.R;

public class FocusableFrameLayout extends FrameLayout {
	private final FocusDrawer focusHelper;

	public FocusableFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FocusableFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.FocusView);
		this.focusHelper = new FocusDrawer(styledAttrs.getDrawable(R.styleable.FocusView_focusDrawable));
		styledAttrs.recycle();
	}

	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so whatever the FocusDrawer paints lies on top of them.
		super.dispatchDraw(canvas);
		this.focusHelper.draw(canvas, this);
	}
}
