package tv.fun.master.ui.activity;

import android.animation.Animator;

import tv.fun.master.util.AnimatorUtils;

/**
 * Shows the result view when the finish animation ends and makes the clear button clickable again.
 */
final class MemoryClearAnimatorListener
  implements Animator.AnimatorListener
{
  final MemoryClearActivity activity;

  MemoryClearAnimatorListener(MemoryClearActivity paramMemoryClearActivity)
  {
    this.activity = paramMemoryClearActivity;
  }

  @Override
  public final void onAnimationCancel(Animator paramAnimator)
  {
  }

  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    if (!this.activity.isFinishing())
    {
      // Refreshes the memory figures before the result fades in, so the new values are what
      // appear.
      MemoryClearActivity.showClearResult(this.activity);
      this.activity.clearingView.setVisibility(4);
      this.activity.resultView.setVisibility(0);
      AnimatorUtils.translateFadeIn(this.activity.resultView, 100, 800L).start();
      if (this.activity.clearButton != null)
        this.activity.clearButton.setClickable(true);
    }
  }

  @Override
  public final void onAnimationRepeat(Animator paramAnimator)
  {
  }

  @Override
  public final void onAnimationStart(Animator paramAnimator)
  {
  }
}
