/*
 * Sorts self-start package names so that those for which hasEnabledState is true come first, each
 * group ordered alphabetically ignoring case; for example, enabled b, enabled A and disabled a
 * sort as A, b, a.
 */
package tv.fun.master.ui.activity;

import java.util.Comparator;

final class SelfStartComparator
  implements Comparator
{
  final SelfStartManageActivity activity;

  SelfStartComparator(SelfStartManageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final int compare(Object first, Object second)
  {
    String firstPackage = (String)first;
    String secondPackage = (String)second;
    if ((this.activity.hasEnabledState(firstPackage)) && (!this.activity.hasEnabledState(secondPackage)))
      return -1;
    if ((!this.activity.hasEnabledState(firstPackage)) && (this.activity.hasEnabledState(secondPackage)))
      return 1;
    return firstPackage.compareToIgnoreCase(secondPackage);
  }
}
