/*
 * Reads one dimension resource into whole pixels once, at construction, and returns that value as
 * the offset on all four sides of every item, whatever its position or the list state.
 */
package android.support.v7.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

/**
 * Puts the same margin on every side of each item, so neighbours sit twice the margin apart.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

	private final int margin;

	public MarginItemDecoration(Resources resources, int marginResId) {
		// getDimensionPixelOffset drops the fraction of the scaled value, so a dimension that
		// scales to 4.5 px gives 4.
		margin = resources.getDimensionPixelOffset(marginResId);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(margin, margin, margin, margin);
	}
}
