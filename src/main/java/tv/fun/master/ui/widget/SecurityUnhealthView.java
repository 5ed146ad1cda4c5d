/*
 * Holds a horizontally scrolling row of SecurityUnhealthItem views inside the security_results
 * container. addItems inflates and binds one item per AppInfo. removeItemForPackage deletes the
 * matching item, moves focus to a neighbour, and hides the whole view and calls onAllRemoved once
 * nothing is left. Up to four items are centred and more are left-aligned. Focus-driven scrolling
 * moves by a fixed step rather than the smallest distance needed.
 */
package tv.fun.master.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.util.AppInfo;

public class SecurityUnhealthView extends HorizontalScrollView {

	/**
	 * Fixed pixel distance used for every focus-driven scroll, in either direction.
	 */
	private final int itemOffset;

	private ViewGroup itemContainer;
	private SecurityItemListener listener;

	public SecurityUnhealthView(Context context) {
		this(context, null);
	}

	public SecurityUnhealthView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SecurityUnhealthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemOffset = context.getResources()
				.getDimensionPixelOffset(R.dimen.dimen_1760);
	}

	/**
	 * Items are appended, not replaced. Each element must be an AppInfo. The listener is set after
	 * the loop, so removeItemForPackage uses the latest one.
	 */
	public final void addItems(List unhealthyList, SecurityItemListener listener) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int i = 0, size = unhealthyList.size();
		while (i < size) {
			// The container is passed so the item gets FrameLayout-compatible layout params, and
			// attachToRoot is false because addView attaches it on the next line.
			SecurityUnhealthItem item = (SecurityUnhealthItem) inflater.inflate(R.layout.security_unhealth_item,
					itemContainer, false);
			itemContainer.addView(item);
			item.bind((AppInfo) unhealthyList.get(i), listener);
			i++;
		}
		this.listener = listener;
		setLayoutGravity(size);
		// Gives focus to the container so that one of the new items can take it.
		itemContainer.requestFocus();
	}

	/**
	 * v must be a direct child of an item, such as its whitelist button; otherwise the cast fails.
	 */
	public static void setItemWhitelisted(boolean whitelisted, View v) {
		SecurityUnhealthItem parent = (SecurityUnhealthItem) v.getParent();
		if (parent != null) {
			parent.setWhitelisted(whitelisted);
		}
	}

	public final void removeItemForPackage(String pkgName) {
		// Linear scan that removes only the first item whose package matches, because of the
		// break.
		int i = 0, j = itemContainer.getChildCount();
		while (i < j) {
			AppInfo appInfo = (AppInfo) itemContainer.getChildAt(i).getTag();
			if (!appInfo.packageInfo.packageName.equals(pkgName)) {
				i++;
				continue;
			}
			itemContainer.removeViewAt(i);
			// j becomes the new count. If the removed item was last, focus moves back one: with 3
			// items, removing index 2 focuses index 1. Removing index 0 focuses the item that
			// shifted into index 0. Removing the only item makes i equal -1, so nothing is
			// focused.
			if (i == --j) {
				i--; // was the last item
			}
			if (i >= 0) {
				itemContainer.getChildAt(i).requestFocus();
			}
			j = itemContainer.getChildCount();
			if (j <= 0) {
				setVisibility(GONE);
				// Uses the listener from the most recent addItems call.
				listener.onAllRemoved();
			} else {
				setLayoutGravity(j);
			}
			// report uninstall click event
			StatisticsReporter.reportClick("securityClick",
					pkgName, appInfo.label, "uninstall");
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		itemContainer = (ViewGroup) findViewById(R.id.security_results);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Override of HorizontalScrollView's focus scrolling: it ignores how far the rect
		// overflows and returns one itemOffset.
		if (getChildCount() == 0) {
			return 0;
		}
		int width = getWidth();
		int screenLeft = getScrollX();
		int screenRight = screenLeft + width;
		// Scrolls right only when the rect sticks out past the right edge but starts right of the
		// left edge. For example, with scrollX 0, width 1920 and rect 1800–2200, it returns
		// +itemOffset. A fully visible rect, or one spanning both edges, returns 0.
		if (rect.right > screenRight && rect.left > screenLeft) {
			return itemOffset;
		} else if (rect.left < screenLeft && rect.right < screenRight) {
			return -itemOffset;
		} else {
			return 0;
		}
	}

	private void setLayoutGravity(int num) {

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
				itemContainer.getLayoutParams();

		// Five or more items are left-aligned so the row can scroll, and four or fewer are
		// centred.
		if (num > 4) {
			params.gravity = Gravity.LEFT;
		} else {
			params.gravity = Gravity.CENTER_HORIZONTAL;
		}

		// The params object is changed in place, so a new layout pass is needed for the gravity to
		// apply.
		itemContainer.requestLayout();
	}
}
