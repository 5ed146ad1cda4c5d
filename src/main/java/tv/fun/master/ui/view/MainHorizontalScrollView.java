package tv.fun.master.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import tv.fun.master.R;

/**
 * Focus scrolling keeps an extra margin from the edge and can be skipped once by clearing
 * skipScrollCompute.
 */
public class MainHorizontalScrollView extends HorizontalScrollView {

    public boolean skipScrollCompute = true;

    private int edgeMargin = 15;

    public MainHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Edge margin is two and a half times the first item's left margin, e.g. 20 px gives 50.
        edgeMargin = (int) (getResources().getDimensionPixelSize(R.dimen.home_item_first_left_margin) * 2.5f);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Clearing the handled suppresses exactly one focus scroll, then it resets itself.
        if (!skipScrollCompute) {
            skipScrollCompute = true;
            return 0;
        }
        if (getChildCount() == 0) {
            return 0;
        }
        int width = getWidth();
        int screenLeft = getScrollX();
        int screenRight = screenLeft + width;
        int fadingEdge = getHorizontalFadingEdgeLength();


        // Fading edges are reserved only when the rect is not already at the content start or end.
        if (rect.left > 0) {
            screenLeft += fadingEdge;
        }

        if (rect.right < getChildAt(0).getWidth()) {
            screenRight -= fadingEdge;
        }

        int scrollXDelta = 0;


        // Moving right adds edgeMargin so the focused item does not touch the right edge; the
        // result is capped at the content's right end.
        if (rect.right > screenRight && rect.left > screenLeft) {
            // need to move right to get it in view: move right just enough so
            // that the entire rectangle is in view (or at least the first
            // screen size chunk).

            if (rect.width() > width) {
                // just enough to get screen size chunk on
                scrollXDelta += (rect.left - screenLeft);
            } else {
                // get entire rect at right of screen
                scrollXDelta += (rect.right - screenRight) + edgeMargin;
            }

            // make sure we don't scroll more than image width
            scrollXDelta = Math.min(scrollXDelta, getChildAt(0).getRight() - screenRight);
            return scrollXDelta;
        }

        // Moving left also subtracts edgeMargin and is clamped so scrolling never goes below zero.
        if (rect.left < screenLeft && rect.right < screenRight) {
            // need to move left to get it in view: move left just enough so
            // that the entire rectangle is in view (or at least the first
            // screen size chunk).
            if (rect.width() > width) {
                // just enough to get screen size chunk on
                scrollXDelta -= (screenRight - rect.right);
            } else {
                // get entire rect at left of screen
                scrollXDelta -= (screenLeft - rect.left + edgeMargin);
            }

            // make sure we don't scroll past the start
            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
        }
        return scrollXDelta;
    }

    /**
     * Exceptions thrown by the base touch handling are logged and treated as not handled instead
     * of propagating.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = false;
        try
        {
            handled = super.onInterceptTouchEvent(event);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        try
        {
            handled = super.onTouchEvent(event);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return handled;
    }
}
