/*
 * Clean listener that adds up each progress amount. When cleaning finishes it shows the freed size
 * if the sum reaches 104857600 bytes (100 MB), and otherwise a tip that storage is still short.
 */
package tv.fun.master.service;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.ProgressListener;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.ToastUtil;

final class StorageTipListener
  implements ProgressListener
{
  private long totalSize;
  
  StorageTipListener() {}
  
  @Override
  public final void onCleanStarted()
  {
    this.totalSize = 0L;
  }
  
  @Override
  public final void onProgress(long progress, int total)
  {
    // The total argument is ignored and progress values are summed, so 60 MB then 50 MB gives 110
    // MB, which passes the 100 MB bar.
    this.totalSize += progress;
  }
  
  @Override
  public final void onItem(String cleaningItem) {}
  
  @Override
  public final void onResidueItem() {}
  
  @Override
  public final void onUselessApkItem() {}
  
  @Override
  public final void onSystemCacheItem() {}
  
  /**
   * The size reported up front is not used; only the summed progress decides which tip is shown.
   */
  @Override
  public final void onTotalSize(long totalSize) {}
  
  @Override
  public final void onFinish()
  {
    if (this.totalSize >= 104857600L) {
      ToastUtil.getInstance().show(MasterApplication.getInstance().getString(R.string.tips_clear_storage, FormatUtil.formatSize(this.totalSize, false)));
    } else {
      ToastUtil.getInstance().show(R.string.tips_storage_space_not_enough);
    }
  }
  
  @Override
  public final void onEmptyDirItem() {}
}
