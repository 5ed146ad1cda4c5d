/*
 * Extends GridLayoutManager so that focus changes scroll by a fixed pixel step instead of just
 * enough to show the child. It also lets a caller jump to a page and focus an item there.
 * requestItemFocus records the wanted position and scrolls, and onLayoutCompleted then focuses
 * that item once a layout pass has produced its view.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * A grid that scrolls by whole pages: when focus moves to an item outside the visible area, the
 * list scrolls by one page (pageSize pixels) in the grid's orientation.
 */
public class PageGridLayoutManager extends GridLayoutManager {

	/**
	 * Scroll step in pixels, fixed at construction; it is not checked against the visible width or
	 * height.
	 */
	private final int pageSize;
	/**
	 * Position still waiting for focus; NO_POSITION means none is pending.
	 */
	private int pendingFocusPosition = RecyclerView.NO_POSITION;

	public PageGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, int pageSize) {
		super(context, spanCount, orientation, reverseLayout);
		this.pageSize = pageSize;
	}

	/**
	 * Shows the page of pageCount items that holds position and focuses that item once it is laid
	 * out.
	 */
	public void requestItemFocus(int position, int pageCount) {
		pendingFocusPosition = position;
		// Scrolls to the first position of the page, so with pageCount 10, position 23 scrolls to
		// 20. pageCount must not be zero, since the remainder would throw ArithmeticException.
		scrollToPosition(position - position % pageCount);
		requestLayout();
	}

	@Override
	public void onLayoutCompleted(RecyclerView.State state) {
		super.onLayoutCompleted(state);
		// If the view is not laid out yet, the position stays pending and is tried again after the
		// next layout.
		if (pendingFocusPosition != RecyclerView.NO_POSITION) {
			View view = findViewByPosition(pendingFocusPosition);
			if (view != null) {
				pendingFocusPosition = RecyclerView.NO_POSITION;
				view.requestFocus();
			}
		}
	}

	@Override
	public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
			boolean focusedChildVisible) {
		boolean horizontal = getOrientation() == HORIZONTAL;
		int start = horizontal ? getPaddingLeft() : getPaddingTop();
		// The visible range is the parent's size minus padding along the orientation axis, and the
		// child is measured with decorations included.
		int end = horizontal ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
		int childStart = horizontal ? getDecoratedLeft(child) : getDecoratedTop(child);
		int childEnd = horizontal ? getDecoratedRight(child) : getDecoratedBottom(child);
		int delta;
		// The end is checked first, so a child that sticks out past both edges scrolls forward.
		// The rect argument is not used, so only whole-child visibility counts.
		if (childEnd > end) {
			delta = pageSize;
		} else if (childStart < start) {
			delta = -pageSize;
		} else {
			// Returning false tells RecyclerView that no scroll was done because the child is
			// already inside the padded range.
			return false;
		}
		int dx = horizontal ? delta : 0;
		int dy = horizontal ? 0 : delta;
		// An immediate request jumps at once, while any other request animates the same distance.
		if (immediate) {
			parent.scrollBy(dx, dy);
		} else {
			parent.smoothScrollBy(dx, dy);
		}
		return true;
	}
}
