/*
 * Focusable home-screen tile that enlarges when focused and shows a border. Call inflateContent
 * before bindData, which looks up the title, status, background, shadow and border views. A focus
 * change sets focusState and starts a 250 ms scaleX and scaleY animation. At its start the border
 * is shown or hidden from focusState. Every frame and the end call postInvalidate on
 * invalidateTarget when one is set.
 */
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

public class MainItemView extends LinearLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * One interpolator is shared by every tile; the static block creates it once.
     */
    private static Interpolator scaleInterpolator;
    /**
     * Optional view redrawn on each animation frame and at the end; null turns this off.
     */
    View invalidateTarget = null;
    /**
     * When true, a focused tile grows to 1.085 instead of 1.105.
     */
    boolean compactFocus = false;
    private TextView titleView = null;
    private TextView statusView = null;
    private View borderView = null;
    /**
     * 1 means focused and 0 means not; animateScale sets it before starting the animation, and
     * onAnimationStart reads it.
     */
    private int focusState = 1;

    static {
        scaleInterpolator = new AccelerateDecelerateInterpolator();
    }

    public MainItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public MainItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MainItemView(Context context) {
        this(context, null);
    }

    void inflateContent(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this);
    }

    /**
     * Call this after inflateContent, because it looks up child views. Until it runs, borderView
     * stays null and onAnimationStart would fail on it. The border starts invisible.
     */
    void bindData(int titleResId, String status, int backgroundResId, int shadowResId) {
        findViewById(R.id.shadow).setBackgroundResource(shadowResId);
        this.titleView = (TextView) findViewById(R.id.home_item_title);
        this.titleView.setText(titleResId);
        this.statusView = (TextView) findViewById(R.id.home_item_status);
        this.statusView.setText(status);
        findViewById(R.id.home_item_view).setBackgroundResource(backgroundResId);
        this.borderView = findViewById(R.id.border_view);
        this.borderView.setVisibility(View.INVISIBLE);
        setFocusable(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // bringToFront reorders this tile among its siblings, and the parent's layout request
            // applies the new order so the enlarged tile draws over its neighbours.
            bringToFront();
            getParent().requestLayout();
            animateScale(this, 1);
            return;
        }
        animateScale(this, 0);
    }

    private void animateScale(View view, int state) {
        this.focusState = state;
        if (view != null) {
            // Gaining focus animates from 1.0 to 1.105, or to 1.085 when compactFocus is set;
            // losing focus uses the default pair, which here is 1.0 to 1.0.
            float scale = state == 0 ? 1.0f : 1.085f;
            float[] values = new float[]{scale, 1.0f};
            if (this.focusState == 1) {
                float targetScale;
                float[] growValues = new float[2];
                growValues[0] = 1.0f;
                if (this.compactFocus) {
                    targetScale = scale;
                } else {
                    targetScale = 1.105f;
                }
                growValues[1] = targetScale;
                values = growValues;
            }
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", values);
            scaleXAnimator.setDuration(250);
            scaleXAnimator.setInterpolator(scaleInterpolator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", values);
            scaleYAnimator.setDuration(250);
            scaleYAnimator.setInterpolator(scaleInterpolator);
            // Both animators share one duration and interpolator, so listening on one of them
            // gives a single redraw callback per frame.
            scaleYAnimator.addUpdateListener(this);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            // The set-level listener is what drives onAnimationStart and onAnimationEnd below.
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
        if (this.focusState == 1) {
            this.borderView.setVisibility(View.VISIBLE);
        } else {
            this.borderView.setVisibility(View.INVISIBLE);
        }
    }
}
