/*
 * Lifts a grid's focused card above its siblings; both constructors enable custom drawing order so
 * the framework consults getChildDrawingOrder for every slot.
 */
package tv.fun.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

public class CardGridLayout extends GridLayout {

	public CardGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public CardGridLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	// Draws the focused child last so it appears on top of its siblings.
	protected int getChildDrawingOrder(int childCount, int i) {
		View focused = getFocusedChild();
		if (focused != null) {
			// Swaps the focused child with the last slot: with 4 children and focus on child 1,
			// slot 3 draws child 1 and slot 1 draws child 3.
			if (getChildAt(i) == focused) {
				i = childCount - 1;
			} else if (i == childCount - 1) {
				i = indexOfChild(focused);
			}
		}
		return i;
	}
}
