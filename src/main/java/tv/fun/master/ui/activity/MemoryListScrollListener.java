/*
 * Resumes the row animation after a page scroll: when the list comes to rest, it posts the item
 * animator 100 ms later.
 */
package tv.fun.master.ui.activity;

import android.widget.AbsListView;

final class MemoryListScrollListener
  implements AbsListView.OnScrollListener
{
  final MemoryClearActivity activity;

  MemoryListScrollListener(MemoryClearActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState)
  {
    switch (scrollState)
    {
    default:
      return;
    // Any other state returns without posting.
    case SCROLL_STATE_IDLE:
    }
    // Every idle state posts the animator, including idle states not caused by the auto-scroller.
    this.activity.handler.postDelayed(this.activity.itemAnimator, 100L);
  }
}
