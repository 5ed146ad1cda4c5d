package tv.fun.master.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.fun.master.R;

public class FocusableRelativeLayout extends RelativeLayout {
	private final FocusDrawer focusHelper;

	public FocusableRelativeLayout(Context context, AttributeSet attrsSet) {
		this(context, attrsSet, 0);
	}

	public FocusableRelativeLayout(Context context, AttributeSet attrsSet, int arg2) {
		super(context, attrsSet, arg2);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrsSet,
				R.styleable.FocusView);
		this.focusHelper = new FocusDrawer(styledAttrs.getDrawable(0));
		styledAttrs.recycle();
	}

	protected void dispatchDraw(Canvas paramCanvas) {
		super.dispatchDraw(paramCanvas);
		this.focusHelper.draw(paramCanvas, this);
	}
}
