/*
 * Lays out the clear screen's row of icon labels and runs the drifting halo animation around the
 * ball view. onFinishInflate builds one TextView per entry of the clear_icon_text array inside
 * clear_icon_container, then posts LabelHighlightRunnable after 800 ms. updateLabel switches a
 * label between highlighted and done states. startHalos creates the requested number of halo
 * images, moves each along three random points inside the inset bounds of clear_anim_view while
 * its alpha pulses, and staggers them by 800 ms. The static accessors expose labels and
 * pendingCount to the helper runnables and listeners.
 */
package tv.fun.master.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import tv.fun.master.R;

import unnamed.HaloAnimatorListener;
import unnamed.HaloUpdateListener;
import unnamed.LabelHighlightRunnable;
import unnamed.PointEvaluator;

public final class ClearAnimContainer extends RelativeLayout {

    /**
     * Assigned by startHalos and null until it runs; animators holds the matching AnimatorSet at
     * each index.
     */
    public ImageView[] halos;
    public ViewGroup iconContainer;
    public TextView[] labels;
    private Animator[] animators;
    /**
     * Computed lazily in randomBallPoints and then reused, so the bounds reflect the ball view's
     * layout at the first halo start.
     */
    private Rect ballBounds;
    /**
     * Zero after construction and touched only through the static accessors.
     */
    private int pendingCount;
    private Random random;
    private Runnable startRunnable;

    public ClearAnimContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        random = new Random();
        pendingCount = 0;
        startRunnable = new LabelHighlightRunnable(this);
        ballBounds = null;
    }

    public static TextView[] getLabels(ClearAnimContainer container) {
        return container.labels;
    }

    public static int getPendingCount(ClearAnimContainer container) {
        return container.pendingCount;
    }

    public static void setPendingCount(ClearAnimContainer container, int count) {
        container.pendingCount = count;
    }

    @Override
    protected final void onFinishInflate() {
        int count;
        int padding;
        iconContainer = (ViewGroup)findViewById(R.id.clear_icon_container);
        ViewGroup viewgroup = iconContainer;
        Context context = getContext();
        Resources resources = context.getResources();
        String texts[] = resources.getStringArray(R.array.clear_icon_text);
        // texts.length drives the loop below, so clear_icon_text must not have more entries than
        // the five icons here, matched by index.
        int icons[] = (new int[] {
            R.drawable.clear_icon_memory_clear_selector, R.drawable.clear_icon_cache_clear_selector,
            R.drawable.clear_icon_useless_apk_clear_selector, R.drawable.clear_icon_uninstalled_clear_selector,
            R.drawable.clear_icon_deep_clear_selector
        });
        count = texts.length;
        padding = resources.getDimensionPixelOffset(R.dimen.clear_icon_padding);
        int iconSize = resources.getDimensionPixelOffset(R.dimen.clear_icon_size);
        int textSize = resources.getDimensionPixelOffset(R.dimen.clear_icon_text_size);
        int paddingBottom = resources.getDimensionPixelOffset(R.dimen.clear_icon_padding_bottom);
        TextView textViews[] = new TextView[count];
        for (int index = 0; index < count; index++) {
            TextView textView = new TextView(context);
            textViews[index] = textView;
            textView.setText(texts[index]);
            // COMPLEX_UNIT_PX because textSize is already a pixel value from the dimension
            // resource.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(Color.WHITE);
            // Labels start dimmed at 0.4; updateLabel raises them to 1.0 when highlighted and 0.8
            // when done.
            textView.setAlpha(0.4F);
            textView.setPadding(padding, 0, padding, paddingBottom);
            Drawable drawable = resources.getDrawable(icons[index]);
            drawable.setBounds(0, 0, iconSize, iconSize);
            // The top slot stacks the icon above its text; setBounds above is required because
            // setCompoundDrawables uses the drawable's current bounds.
            textView.setCompoundDrawables(null, drawable, null, null);
            viewgroup.addView(textView);
        }

        labels = textViews;
        // The first highlight step waits 800 ms after inflation.
        postDelayed(startRunnable, 800L);
    }

    // state 1 highlights the label, state 2 marks it as done
    public static void updateLabel(ClearAnimContainer container, int index, int state) {
        // Calls made before labels exist, indexes out of range and states other than 1 or 2 are
        // all ignored, so callers need no bounds checks.
        if (container.labels != null) {
            int count = container.labels.length;
            if (index >= 0 && index < count) {
                TextView textView = container.labels[index];
                switch (state) {
                    case 1:
                        textView.setAlpha(1.0F);
                        textView.setSelected(true);
                        break;
                    case 2:
                        textView.setAlpha(0.8F);
                        textView.setSelected(false);
                        break;
                }
            }
        }
    }

    public static void startHalosFor(ClearAnimContainer container, int count) {
        container.startHalos(count);
    }

    public void startHalos(int count) {
        // Each call replaces both arrays with new ones of the given size.
        halos = new ImageView[count];
        animators = new Animator[count];
        Context context = getContext();
        for (int index = 0; index < count; index++) {
            ImageView imageView = new ImageView(context);
            imageView.setVisibility(INVISIBLE);
            imageView.setImageResource(R.drawable.clear_halo);
            addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            halos[index] = imageView;
            // Three random points form the keyframes that PointEvaluator interpolates across the
            // 8000 ms run.
            PointF points[] = randomBallPoints(3);
            ValueAnimator pathAnimator = ValueAnimator.ofObject(new PointEvaluator(), points);
            pathAnimator.addUpdateListener(new HaloUpdateListener(this, imageView));
            pathAnimator.addListener(new HaloAnimatorListener(this, imageView));
            pathAnimator.setDuration(8000L);
            // Alpha steps through 0.5, 1.0, 0.8, 1.0, 0.5 and 0.0 over the same 8000 ms, so each
            // halo fades out as its path ends.
            Animator animator = ObjectAnimator.ofFloat(imageView, "alpha", new float[] {
                0.5F, 1.0F, 0.8F, 1.0F, 0.5F, 0.0F
            });
            animator.setDuration(8000L);
            AnimatorSet animatorSet = new AnimatorSet();
            // Staggered starts: with count 3 the halos begin at 0, 800 and 1600 ms.
            animatorSet.setStartDelay(index * 800L);
            animatorSet.playTogether(new Animator[] {
                pathAnimator, animator
            });
            animatorSet.start();
            animators[index] = animatorSet;
        }

    }

    // Random points inside the animation view, inset by the ball offset
    private PointF[] randomBallPoints(int count) {
        PointF points[] = new PointF[3];
        // The bounds are the hit rect of clear_anim_view in its parent's coordinates, shrunk by
        // clear_ball_offset on every side.
        if (ballBounds == null) {
            ballBounds = new Rect();
            findViewById(R.id.clear_anim_view).getHitRect(ballBounds);
            int offset = getResources().getDimensionPixelSize(R.dimen.clear_ball_offset);
            ballBounds.inset(offset, offset);
        }
        Rect rect = ballBounds;
        int width = rect.width();
        int height = rect.height();
        for (int index = 0; index < 3; index++) {
            PointF point = new PointF();
            // nextInt needs a positive bound, so the inset rect must keep width and height above
            // zero; a 400x300 hit rect with offset 50 becomes 300x200, and x falls from left to
            // left+299.
            point.x = random.nextInt(width) + rect.left;
            point.y = random.nextInt(height) + rect.top;
            points[index] = point;
        }

        return points;
    }
}
