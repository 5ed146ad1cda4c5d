/*
 * Follows a one-key clean on the home screen. onCleanStarted flags the launcher as optimising,
 * starts the clear animation and posts a 30-second fallback fade-out. onProgress sums the cleaned
 * amounts and onTotalSize keeps the memory figure. onFinish adds the result's scores to the
 * application's active count, saves the totals and times, hands both sizes to the view's clear
 * listener and fades out at once. Because this object is itself the posted Runnable,
 * removeCallbacks(this) can cancel the fallback.
 */
package tv.fun.master.ui.activity;

import tv.fun.master.MasterApplication;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.b.ProgressListener;
import tv.fun.master.ui.view.OneKeyOptView;
import tv.fun.master.util.ScoreLevels;

final class HomeScanTracker
  implements Runnable, ProgressListener
{
  private long memoryClearSize;
  public OneKeyOptView optView;
  private long cleanedSize;
  final LauncherActivity launcherActivity;

  public HomeScanTracker(LauncherActivity launcherActivity, OneKeyOptView optView)
  {
    this.launcherActivity = launcherActivity;
    this.optView = optView;
  }

  @Override
  public final void onSystemCacheItem()
  {
  }

  @Override
  public final void onEmptyDirItem()
  {
  }

  @Override
  public final void onFinish()
  {
    MasterApplication app = MasterApplication.getInstance();
    // cleanedSize holds summed byte progress from onProgress, so it is scored by size.
    app.addActiveCount(ScoreLevels.sizeScore(this.cleanedSize));
    app.addActiveCount(ScoreLevels.timeScore(System.currentTimeMillis() - CleanSettings.getLastOneKeyClearTime()));
    CleanSettings.addTotalCleanedSize(this.cleanedSize);
    int activeCount = app.getActiveCount();
    // A stored progress count under 90 with an active count of 0 or less gets one point; for
    // example, progress 70 and active count 0 becomes 1, while progress 95 adds nothing.
    if ((app.getProgressCount() < 90) && (activeCount <= 0))
      app.addActiveCount(1);
    CleanSettings.setLastOneKeyClearTime(System.currentTimeMillis());
    CleanSettings.setLastDeeplyCleanTime(System.currentTimeMillis());
    this.optView.getClearAnimationListener().setStorageClearSize(this.cleanedSize);
    this.optView.getClearAnimationListener().setMemoryClearSize(this.memoryClearSize);
    this.launcherActivity.optimizing = false;
    // Removes the 30 s fallback posted in onCleanStarted and fades out at once instead.
    this.launcherActivity.handler.removeCallbacks(this);
    this.launcherActivity.handler.post(this);
  }

  @Override
  public final void onItem(String cleaningItem)
  {
  }

  @Override
  public final void onResidueItem()
  {
  }

  @Override
  public final void onProgress(long progress, int total)
  {
    // Accumulates the per-item amounts; it is reset only in onCleanStarted.
    this.cleanedSize += progress;
  }

  @Override
  public final void onUselessApkItem()
  {
  }

  @Override
  public final void onCleanStarted()
  {
    this.launcherActivity.optimizing = true;
    this.launcherActivity.handler.post(new ScanTrackerResetTask(this));
    // Zeroing here starts a fresh sum for onProgress; memoryClearSize is not reset and keeps its
    // last onTotalSize value.
    this.cleanedSize = 0L;
    this.launcherActivity.handler.postDelayed(this, 30000L);
  }

  @Override
  public final void onTotalSize(long totalSize)
  {
    this.memoryClearSize = totalSize;
  }

  @Override
  public final void run()
  {
    this.optView.requestFadeOut();
  }
}
