/*
 * Runnable that animates the next uncleared row of the memory-clear list, and does nothing once
 * every app has been counted.
 */
package tv.fun.master.ui.activity;

import android.view.View;

final class ClearItemAnimator
  implements Runnable
{
  final MemoryClearActivity activity;

  ClearItemAnimator(MemoryClearActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (this.activity.clearedCount < this.activity.apps.size())
    {
      // The child index wraps modulo 5, matching the page turn after every fifth item; for
      // example, clearedCount 7 picks child 2.
      View itemView = this.activity.listView.getChildAt(this.activity.clearedCount % 5);
      if (itemView != null)
        this.activity.animateItem(itemView);
    }
  }
}
