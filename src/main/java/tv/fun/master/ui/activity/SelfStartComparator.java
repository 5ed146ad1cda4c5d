package tv.fun.master.ui.activity;

import java.util.Comparator;

/**
 * Puts packages with an enabled state first, then orders by name ignoring case.
 */
final class SelfStartComparator
  implements Comparator
{
  final SelfStartManageActivity activity;

  SelfStartComparator(SelfStartManageActivity paramSelfStartManageActivity)
  {
    this.activity = paramSelfStartManageActivity;
  }

  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    String str1 = (String)paramObject1;
    String str2 = (String)paramObject2;
    if ((this.activity.hasEnabledState(str1)) && (!this.activity.hasEnabledState(str2)))
      return -1;
    if ((!this.activity.hasEnabledState(str1)) && (this.activity.hasEnabledState(str2)))
      return 1;
    return str1.compareToIgnoreCase(str2);
  }
}
