/*
 * Completes the memory-clear run when the finishing animation ends. Unless the activity is
 * finishing, it fills in the result, swaps the clearing view for the result view, fades the result
 * in and makes the clear button clickable again.
 */
package tv.fun.master.ui.activity;

import android.animation.Animator;
import android.view.View;

import tv.fun.master.util.AnimatorUtils;

final class MemoryClearAnimatorListener
  implements Animator.AnimatorListener
{
  final MemoryClearActivity activity;

  MemoryClearAnimatorListener(MemoryClearActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onAnimationCancel(Animator animator)
  {
  }

  @Override
  public final void onAnimationEnd(Animator animator)
  {
    if (!this.activity.isFinishing())
    {
      MemoryClearActivity.showClearResult(this.activity);
      this.activity.clearingView.setVisibility(View.INVISIBLE);
      this.activity.resultView.setVisibility(View.VISIBLE);
      AnimatorUtils.translateFadeIn(this.activity.resultView, 100, 800L).start();
      // The null check lets this run on layouts without a clear button.
      if (this.activity.clearButton != null)
        this.activity.clearButton.setClickable(true);
    }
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
