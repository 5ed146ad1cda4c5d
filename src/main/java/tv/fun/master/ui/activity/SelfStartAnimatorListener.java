/*
 * The back flag chooses which button is checked after the slide: true compares against the switch
 * button, false against the uninstall button. The cancel, repeat and start callbacks do nothing.
 */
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
  final boolean back;

  SelfStartAnimatorListener(SelfStartManageActivity activity, boolean back)
  {
    this.activity = activity;
    this.back = back;
  }

  @Override
  public final void onAnimationCancel(Animator animator)
  {
  }

  @Override
  public final void onAnimationEnd(Animator animator)
  {
    if (this.back)
    {
      // Because the x positions are compared with exact float equality, a slide that ends even
      // slightly off the button, for example after a cancel, leaves the button unhighlighted.
      if (this.activity.selectedHolder.switchButton.getX() == this.activity.selectedHolder.focusImage.getX())
        SelfStartManageActivity.applyButtonColor(this.activity, this.activity.selectedHolder.switchButton, true);
      return;
    }
    if (this.activity.selectedHolder.uninstallButton.getX() == this.activity.selectedHolder.focusImage.getX())
      SelfStartManageActivity.applyButtonColor(this.activity, this.activity.selectedHolder.uninstallButton, true);
  }

  @Override
  public final void onAnimationRepeat(Animator animator)
  {
  }

  @Override
  public final void onAnimationStart(Animator animator)
  {
  }
}
