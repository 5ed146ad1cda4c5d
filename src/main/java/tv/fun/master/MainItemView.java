package tv.fun.master;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Home tile that scales up and shows a border while focused, and returns to normal size when focus
 * leaves.
 */
public class MainItemView extends LinearLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private static Interpolator scaleInterpolator;
    View invalidateTarget = null;
    /**
     * When true, a focused tile grows to 1.085 instead of 1.105.
     */
    boolean compactFocus = false;
    private TextView titleView = null;
    private TextView statusView = null;
    private View borderView = null;
    /**
     * 1 while focused and 0 otherwise. onAnimationStart reads it to choose the border's
     * visibility.
     */
    private int focusState = 1;

    static {
        scaleInterpolator = new AccelerateDecelerateInterpolator();
    }

    public MainItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public MainItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MainItemView(Context context) {
        this(context, null);
    }

    void inflateContent(int i) {
        LayoutInflater.from(getContext()).inflate(i, this);
    }

    /**
     * Call this after inflateContent, because it looks up child views. Until it runs, borderView
     * stays null and onAnimationStart would fail on it. The border starts invisible (4).
     */
    void bindData(int i, String str, int i2, int i3) {
        findViewById(R.id.shadow).setBackgroundResource(i3);
        this.titleView = (TextView) findViewById(R.id.home_item_title);
        this.titleView.setText(i);
        this.statusView = (TextView) findViewById(R.id.home_item_status);
        this.statusView.setText(str);
        findViewById(R.id.home_item_view).setBackgroundResource(i2);
        this.borderView = findViewById(R.id.border_view);
        this.borderView.setVisibility(4);
        setFocusable(true);
    }

    @Override
    protected void onFocusChanged(boolean z, int i, Rect rect) {
        super.onFocusChanged(z, i, rect);
        if (z) {
            // Draws this tile above its neighbours so the enlarged tile is not covered. The parent
            // relayout makes the new child order take effect.
            bringToFront();
            getParent().requestLayout();
            animateScale(this, 1);
            return;
        }
        animateScale(this, 0);
    }

    private void animateScale(View view, int i) {
        this.focusState = i;
        if (view != null) {
            // Gaining focus animates from 1.0 to 1.105, or to the smaller scale when compactFocus
            // is set. On losing focus both values are 1.0, so the tile snaps back to normal size
            // at once.
            float scale = i == 0 ? 1.0f : 1.085f;
            float[] fArr = new float[]{scale, 1.0f};
            if (this.focusState == 1) {
                float f;
                float[] fArr2 = new float[2];
                fArr2[0] = 1.0f;
                if (this.compactFocus) {
                    f = scale;
                } else {
                    f = 1.105f;
                }
                fArr2[1] = f;
                fArr = fArr2;
            }
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, "scaleX", fArr);
            ofFloat.setDuration(250);
            ofFloat.setInterpolator(scaleInterpolator);
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(view, "scaleY", fArr);
            ofFloat2.setDuration(250);
            ofFloat2.setInterpolator(scaleInterpolator);
            // Both animators share the same duration, so a listener on one of them is enough to
            // redraw invalidateTarget on every frame.
            ofFloat2.addUpdateListener(this);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(ofFloat).with(ofFloat2);
            animatorSet.addListener(this);
            animatorSet.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.invalidateTarget != null) {
            this.invalidateTarget.postInvalidate();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.invalidateTarget != null) {
            this.invalidateTarget.postInvalidate();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // The border appears as the grow animation starts and hides as the return starts, so it
        // never stays visible on an unfocused tile.
        if (this.focusState == 1) {
            this.borderView.setVisibility(0);
        } else {
            this.borderView.setVisibility(4);
        }
    }
}
