/*
 * Update listener that shows the animator's current value as text in the launcher's scoreText.
 */
package tv.fun.master.ui.activity;

import android.animation.ValueAnimator;

final class LauncherCounterTextListener implements ValueAnimator.AnimatorUpdateListener {
    final LauncherActivity activity;

    LauncherCounterTextListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // toString accepts any animated value type, so a float animator shows its decimals here.
        this.activity.scoreText.setText(valueAnimator.getAnimatedValue().toString());
    }
}
