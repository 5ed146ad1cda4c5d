package tv.fun.master.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

public class CardGridLayout extends GridLayout {

	public CardGridLayout(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		setChildrenDrawingOrderEnabled(true);
	}

	public CardGridLayout(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		setChildrenDrawingOrderEnabled(true);
	}

	// Draws the focused child last so it appears on top of its siblings.
	protected int getChildDrawingOrder(int childCount, int i) {
		View localView = getFocusedChild();
		if (localView != null) {
			if (getChildAt(i) == localView) {
				i = childCount - 1;
			} else if (i == childCount - 1) {
				i = indexOfChild(localView);
			}
		}
		return i;
	}
}
