package tv.fun.master.ui.activity;

import java.util.Comparator;

import tv.fun.master.bean.AppIconInfo;

/**
 * Sorts apps by sortOrder, largest first.
 */
final class MemorySizeComparator
  implements Comparator
{
  final MemoryClearActivity activity;

  MemorySizeComparator(MemoryClearActivity paramMemoryClearActivity)
  {
    this.activity = paramMemoryClearActivity;
  }

  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    AppIconInfo localAppIconInfo1 = (AppIconInfo)paramObject1;
    AppIconInfo localAppIconInfo2 = (AppIconInfo)paramObject2;
    if (localAppIconInfo1.sortOrder > localAppIconInfo2.sortOrder)
      return -1;
    if (localAppIconInfo1.sortOrder == localAppIconInfo2.sortOrder)
      return 0;
    return 1;
  }
}
