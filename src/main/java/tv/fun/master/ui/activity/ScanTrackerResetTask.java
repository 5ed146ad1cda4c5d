/*
 * Posted when a clean starts, it begins the score view's clear animation on the handler's thread.
 */
package tv.fun.master.ui.activity;

final class ScanTrackerResetTask
  implements Runnable
{
  final HomeScanTracker owner;

  ScanTrackerResetTask(HomeScanTracker owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.optView.startClearAnimation();
  }
}
