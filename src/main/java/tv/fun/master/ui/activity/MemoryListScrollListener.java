package tv.fun.master.ui.activity;

import android.widget.AbsListView;

/**
 * Restarts the item animation 100 ms after scrolling becomes idle.
 */
final class MemoryListScrollListener
  implements AbsListView.OnScrollListener
{
  final MemoryClearActivity activity;

  MemoryListScrollListener(MemoryClearActivity paramMemoryClearActivity)
  {
    this.activity = paramMemoryClearActivity;
  }

  @Override
  public final void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public final void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    switch (paramInt)
    {
    default:
      return;
    // Case 0 is SCROLL_STATE_IDLE; any other state returns without posting.
    case 0:
    }
    this.activity.handler.postDelayed(this.activity.itemAnimator, 100L);
  }
}
