/*
 * Chains the per-row clearing animations. When a row's animation starts, it counts the row and
 * schedules either the next row or a page scroll, and after the last app it also schedules the
 * finish; when the animation ends, the row is hidden.
 */
package tv.fun.master.ui.activity;

import android.view.View;
import android.view.animation.Animation;

final class MemoryItemAnimationListener
  implements Animation.AnimationListener
{
  final MemoryClearActivity activity;
  final View view;

  MemoryItemAnimationListener(MemoryClearActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    this.view.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
    this.activity.clearedCount++;
    // every fifth item scrolls the list to the next page
    if (this.activity.clearedCount % 5 == 0)
      this.activity.handler.postDelayed(this.activity.autoScroller, 1000L);
    else
      this.activity.handler.postDelayed(this.activity.itemAnimator, 400L);
    // Equality is true only once, when the final app's animation starts; for example, with 7 apps
    // the seventh start posts the finish 800 ms later.
    if (this.activity.clearedCount == this.activity.apps.size())
      this.activity.handler.postDelayed(new MemoryClearFinishRunnable(this), 800L);
  }
}
