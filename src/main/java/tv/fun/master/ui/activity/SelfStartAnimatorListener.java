package tv.fun.master.ui.activity;

import android.animation.Animator;

/**
 * After the switch animation, it applies the state only if the thumb ends exactly over the target
 * view.
 */
final class SelfStartAnimatorListener
  implements Animator.AnimatorListener
{
  final SelfStartManageActivity activity;
  final boolean enable;

  SelfStartAnimatorListener(SelfStartManageActivity paramSelfStartManageActivity, boolean paramBoolean)
  {
    this.activity = paramSelfStartManageActivity;
    this.enable = paramBoolean;
  }

  @Override
  public final void onAnimationCancel(Animator paramAnimator)
  {
  }

  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    if (this.enable)
    {
      // Exact float comparison of positions; if the thumb stops even slightly off, the state is
      // not updated.
      if (this.activity.switchViews.onView.getX() == this.activity.switchViews.thumbView.getX())
        this.activity.updateSwitchState(this.activity.switchViews.onView, true);
      return;
    }
    if (this.activity.switchViews.offView.getX() == this.activity.switchViews.thumbView.getX())
      this.activity.updateSwitchState(this.activity.switchViews.offView, true);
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
