/*
 * Draws a focus frame over a view, enlarged by the drawable's padding so the frame reaches past
 * the view's edges. The constructor reads the padding once. Each draw call then decides from the
 * view's drawable state whether to paint, picks the drawable to paint and sets its bounds from the
 * view's current size.
 */
package tv.fun.master.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.util.StateSet;
import android.view.View;

public final class FocusDrawer {

	private static final int[] FOCUSED_STATES;
	private static final int[] SELECTED_STATES;
	private final Drawable drawable;
	private final Rect padding;

	static {
		FOCUSED_STATES = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		SELECTED_STATES = new int[] { android.R.attr.state_enabled, android.R.attr.state_selected };
	}

	public FocusDrawer(final Drawable drawable) {
		this.drawable = drawable;
		this.padding = new Rect();
		this.drawable.getPadding(this.padding);
	}

	/**
	 * A drawable without states is painted only while the view is enabled and also focused or
	 * selected. A stateful drawable always receives the view's state and picks its own look.
	 */
	public final void draw(final Canvas canvas, final View view) {
		if (!this.drawable.isStateful()) {
			final int[] drawableState = view.getDrawableState();
			if (!StateSet.stateSetMatches(FOCUSED_STATES, drawableState) && !StateSet.stateSetMatches(SELECTED_STATES, drawableState)) {
				return;
			}
		} else {
			this.drawable.setState(view.getDrawableState());
		}
		final Drawable actualDrawable;
		if (this.drawable instanceof DrawableContainer) {
			actualDrawable = ((DrawableContainer) this.drawable).getCurrent();
			// For a container, the current child's padding overwrites the stored padding, so the
			// last child drawn decides the padding kept.
			actualDrawable.getPadding(this.padding);
		} else {
			actualDrawable = this.drawable;
		}
		// Padding of 10 on every side and a 200 by 100 view give bounds (-10, -10, 210, 110).
		actualDrawable.setBounds(-this.padding.left, -this.padding.top, this.padding.right + view.getWidth(), this.padding.bottom + view.getHeight());
		actualDrawable.draw(canvas);
	}
}
