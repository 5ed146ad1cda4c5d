/*
 * Scrolls the memory-clear list down by its own visible height over 500 ms, one page per call,
 * then requests a redraw.
 */
package tv.fun.master.ui.activity;

final class MemoryListAutoScroller
  implements Runnable
{
  final MemoryClearActivity activity;

  MemoryListAutoScroller(MemoryClearActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.listView.smoothScrollBy(this.activity.listView.getHeight(), 500);
    this.activity.listView.postInvalidate();
  }
}
