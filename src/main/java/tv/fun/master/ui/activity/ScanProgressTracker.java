/*
 * Turns a storage scan's results into the home score. During the scan it keeps the latest percent
 * and sums the sizes of garbage found. onScanFinished converts the elapsed time since the last
 * one-key clear, the final ratio and the garbage total into three scores, then fades out the
 * spinner on the UI thread.
 */
package tv.fun.master.ui.activity;

import tv.fun.master.b.CleanListener;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.util.ScoreLevels;

final class ScanProgressTracker
  implements CleanListener
{
  private long garbageSize;
  private float progress;
  private int bytesPercent;
  private int progressPercent;
  private int timePercent;
  final LauncherActivity activity;

  ScanProgressTracker(LauncherActivity activity)
  {
    this.activity = activity;
    this.timePercent = 0;
    this.progressPercent = 0;
    this.bytesPercent = 0;
  }

  @Override
  public final void onPercent(float percent)
  {
    this.progress = percent;
  }

  @Override
  public final void onGarbageFound(long size, int type)
  {
    this.garbageSize += size;
  }

  @Override
  public final void onScanTarget(String packageName)
  {
  }

  @Override
  public final void onScanStarted()
  {
    // All counters are reset when a scan starts, so a rescan does not add to the previous garbage
    // total.
    this.progress = 0.0F;
    this.timePercent = 0;
    this.progressPercent = 0;
    this.garbageSize = 0L;
    this.bytesPercent = 0;
  }

  @Override
  public final void onSystemCacheTarget()
  {
  }

  @Override
  public final void onResidueTarget()
  {
  }

  @Override
  public final void onUselessApkTarget()
  {
  }

  @Override
  public final void onEmptyDirTarget()
  {
  }

  @Override
  public final void onEmptyDirFound()
  {
  }

  @Override
  public final void onScanFinished()
  {
    this.timePercent = ScoreLevels.timeScore(System.currentTimeMillis() - CleanSettings.getLastOneKeyClearTime());
    this.progressPercent = ScoreLevels.ratioScore(this.progress);
    this.bytesPercent = ScoreLevels.sizeScore(this.garbageSize);
    this.activity.runOnUiThread(new ScanProgressUpdater(this));
  }

  public final int getRemainingPercent()
  {
    // For example, scores of 10, 5 and 20 leave 65. The result is not clamped, so it drops below 0
    // when the scores add up to more than 100.
    return 100 - this.timePercent - this.progressPercent - this.bytesPercent;
  }
}
