package tv.fun.master.ui.activity;

import android.view.View;

/**
 * Animates the next list row; the list shows five rows, so the index wraps modulo 5.
 */
final class ClearItemAnimator
  implements Runnable
{
  final MemoryClearActivity activity;

  ClearItemAnimator(MemoryClearActivity paramMemoryClearActivity)
  {
    this.activity = paramMemoryClearActivity;
  }

  @Override
  public final void run()
  {
    if (this.activity.clearedCount < this.activity.apps.size())
    {
      View localView = this.activity.listView.getChildAt(this.activity.clearedCount % 5);
      // The row can be missing during a scroll; the scroll listener posts this again when
      // scrolling stops.
      if (localView != null)
        this.activity.animateItem(localView);
    }
  }
}
