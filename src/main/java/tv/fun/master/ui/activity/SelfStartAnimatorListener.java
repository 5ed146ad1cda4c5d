package tv.fun.master.ui.activity;

import android.animation.Animator;

/**
 * After the focus marker's slide, it highlights the row button the marker landed on, only if the
 * marker ends exactly over it.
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
      if (this.activity.switchViews.switchButton.getX() == this.activity.switchViews.focusImage.getX())
        SelfStartManageActivity.applyButtonColor(this.activity, this.activity.switchViews.switchButton, true);
      return;
    }
    if (this.activity.switchViews.uninstallButton.getX() == this.activity.switchViews.focusImage.getX())
      SelfStartManageActivity.applyButtonColor(this.activity, this.activity.switchViews.uninstallButton, true);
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
