/*
 * Orders memory-clear apps by sortOrder, largest first, with equal values comparing as 0; for
 * example, 300 sorts before 120.
 */
package tv.fun.master.ui.activity;

import java.util.Comparator;

import tv.fun.master.bean.AppIconInfo;

final class MemorySizeComparator
  implements Comparator
{
  final MemoryClearActivity activity;

  MemorySizeComparator(MemoryClearActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int compare(Object first, Object second)
  {
    AppIconInfo firstApp = (AppIconInfo)first;
    AppIconInfo secondApp = (AppIconInfo)second;
    // Comparing with > and == instead of subtracting keeps large long values from overflowing the
    // int result.
    if (firstApp.sortOrder > secondApp.sortOrder)
      return -1;
    if (firstApp.sortOrder == secondApp.sortOrder)
      return 0;
    return 1;
  }
}
