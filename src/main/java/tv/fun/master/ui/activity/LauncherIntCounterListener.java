/*
 * Update listener that writes the animator's current value to the launcher's scoreText as a whole
 * number.
 */
package tv.fun.master.ui.activity;

import android.animation.ValueAnimator;

final class LauncherIntCounterListener implements ValueAnimator.AnimatorUpdateListener {
    final LauncherActivity activity;

    LauncherIntCounterListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast needs an integer animator, such as one from ValueAnimator.ofInt; a float
        // animator would throw ClassCastException here.
        this.activity.scoreText.setText(String.valueOf(((Integer) valueAnimator.getAnimatedValue()).intValue()));
    }
}
