/*
 * Builds property animators for views. There is a single fade-out, a single slide-with-fade-in,
 * and sequence helpers that put one of those per view into an AnimatorSet, each view starting i
 * times delay later. Every helper returns null instead of an animator when its input checks fail,
 * and the sequence helpers use a fixed 500 ms per view. Callers add listeners and call start
 * themselves.
 */
package tv.fun.master.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public final class AnimatorUtils {
    /* 渐隐 */
    public static ObjectAnimator fadeOut(View target, long duration) {
        // Null unless both checks pass. A duration of 0 is accepted and gives an instant change.
        ObjectAnimator fadeOut = null;
        if (target != null && duration >= 0) {
            // Returns null when target is null or duration is negative; callers must check before
            // use.
            fadeOut = ObjectAnimator.ofFloat(target, "alpha", new float[]{1.0F, 0.0F}).setDuration(duration);
        }
        return fadeOut;
    }

    /* 纵向位移并渐显 */
    public static ObjectAnimator translateFadeIn(View target, int delta, long duration) {
        ObjectAnimator transAndFadeIn = null;
        if (target != null && duration >= 0) {
            // Starts delta pixels away from the current translation and ends on it, so the view
            // settles where it already is.
            float translationY = target.getTranslationY();
            transAndFadeIn = ObjectAnimator.ofPropertyValuesHolder(target,
                                new PropertyValuesHolder[]{
                                    PropertyValuesHolder.ofFloat("translationY", translationY + delta, translationY),
                                    PropertyValuesHolder.ofFloat("alpha", 0.0F, 1.0F)
                                }).setDuration(duration);
        }
        return transAndFadeIn;
    }

    /* 平滑淡出 */
    public static Animator fadeOutInSequence(long delay, View ... targetArray) {
        // Every item fades over a fixed 500 ms; the duration check below therefore always passes.
        long duration = 500;
        // Stays null for a null or empty target array.
        AnimatorSet animatorSet = null;
        if (targetArray != null && targetArray.length > 0 && duration >= 0) {
            animatorSet = new AnimatorSet();
            // Each view gets its own animator, and all of them go to playTogether, so the stagger
            // comes only from the start delays, not from chaining.
            ObjectAnimator[] animators = new ObjectAnimator[targetArray.length];
            for (int i = 0; i < targetArray.length; i++) {
                // A null element makes fadeOut return null, and the next line then throws.
                animators[i] = AnimatorUtils.fadeOut(targetArray[i], duration);
                // Staggered start: with delay 100, item 0 starts at 0 ms, item 1 at 100 ms, item 2
                // at 200 ms.
                animators[i].setStartDelay(i * delay);
            }
            // The set ends when the last fade ends: n views take 500 + (n - 1) * delay ms, for
            // example 700 ms for three views at delay 100.
            animatorSet.playTogether(animators);
        }
        return animatorSet;
    }

    /* 依次位移并渐显 */
    public static Animator translateFadeInInSequence(long delay, int offset, View ... targetArray) {
        // The same fixed 500 ms per view as fadeOutInSequence, so the duration check always
        // passes.
        long duration = 500;
        AnimatorSet animatorSet = null;
        if (targetArray != null && targetArray.length > 0 && duration >= 0) {
            animatorSet = new AnimatorSet();
            ObjectAnimator[] animators = new ObjectAnimator[targetArray.length];
            for (int i = 0; i < targetArray.length; i++) {
                // Each slide is based on the view's translationY at build time, so building while
                // a view is still moving captures that midway position as its end point.
                animators[i] = translateFadeIn(targetArray[i], offset, duration);
                // Same stagger as fadeOutInSequence: item i waits i * delay before moving.
                animators[i].setStartDelay(i * delay);
            }
            // Three views at delay 100 make the whole set last 700 ms, the same total as the
            // fade-out helper.
            animatorSet.playTogether(animators);
        }
        return animatorSet;
    }
}
