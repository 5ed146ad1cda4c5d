/*
 * Runs on the UI thread after a scan finishes and fades out the launcher's home progress circle.
 */
package tv.fun.master.ui.activity;

final class ScanProgressUpdater
  implements Runnable
{
  final ScanProgressTracker owner;

  ScanProgressUpdater(ScanProgressTracker owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.activity.scanProgressController.progressCircle.fadeOut();
  }
}
