/*
 * Scrolls a focused child into view with extra margin beyond the visible edge, instead of stopping
 * exactly at the edge. Setting autoScrollEnabled to false suppresses the next such adjustment
 * only. All three constructors chain to the three-argument one, so the margin always comes from a
 * dimension resource rather than the default of 15.
 */
package tv.fun.master;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MainHorizontalScrollView extends HorizontalScrollView {

    // when false, the next scroll adjustment is skipped once
    boolean autoScrollEnabled = true;
    // extra space kept beside a child scrolled into view
    private int scrollPadding = 15;

    public MainHorizontalScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The margin is two and a half times the first item's left margin, so a 20 px margin gives
        // 50 px.
        this.scrollPadding = (int) (((float) getResources().getDimensionPixelSize(R.dimen.home_item_first_left_margin)) * 2.5f);
    }

    public MainHorizontalScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MainHorizontalScrollView(Context context) {
        this(context, null);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // The flag is reset at once, so only one adjustment is skipped per false setting.
        if (!this.autoScrollEnabled) {
            this.autoScrollEnabled = true;
            return 0;
        } else if (getChildCount() == 0) {
            return 0;
        } else {
            int width = getWidth();
            int scrollX = getScrollX();
            int right = width + scrollX;
            int horizontalFadingEdgeLength = getHorizontalFadingEdgeLength();
            // The fading edge is reserved on the left unless the rect starts at 0, and on the
            // right unless it reaches the end of the single child.
            if (rect.left > 0) {
                scrollX += horizontalFadingEdgeLength;
            }
            int screenRight = rect.right < getChildAt(0).getWidth() ? right - horizontalFadingEdgeLength : right;
            // For example, with width 1000, scrollX 0, no fading edge, padding 50 and a 3000 px
            // child, rect 900..1100 gives min(100 + 50, 3000 - 1000) = 150. With scrollX 500, rect
            // 400..600 gives max(-(100 + 50), -500) = -150. The clamps stop scrolling past either
            // end of the content.
            int delta = rect.right <= screenRight || rect.left <= scrollX ? (rect.left >= scrollX || rect.right >= screenRight) ? 0 : Math.max(rect.width() > width ? 0 - (screenRight - rect.right) : 0 - ((scrollX - rect.left) + this.scrollPadding), -getScrollX()) : Math.min(rect.width() > width ? (rect.left - scrollX) + 0 : (rect.right - screenRight) + this.scrollPadding + 0, getChildAt(0).getRight() - screenRight);
            return delta;
        }
    }
}
