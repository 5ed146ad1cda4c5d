/*
 * Scan listener that adds up the reported junk sizes and keeps the latest memory usage value. When
 * the scan ends it shows a tip if memory usage is at least 0.8 and another if junk reaches
 * 104857600 bytes (100 MB), so both tips can appear.
 */
package tv.fun.master.service;

import tv.fun.master.R;
import tv.fun.master.b.CleanListener;
import tv.fun.master.util.ToastUtil;

final class MemoryTipListener
  implements CleanListener
{
  private long rubbishSize;
  private float memoryUsage;
  
  MemoryTipListener() {}
  
  @Override
  public final void onScanStarted()
  {
    // Reset so that sizes from an earlier scan are not counted again.
    this.rubbishSize = 0L;
  }
  
  @Override
  public final void onGarbageFound(long size, int type)
  {
    this.rubbishSize += size;
  }
  
  @Override
  public final void onScanTarget(String packageName) {}
  
  @Override
  public final void onSystemCacheTarget() {}
  
  @Override
  public final void onResidueTarget() {}
  
  @Override
  public final void onUselessApkTarget() {}
  
  @Override
  public final void onPercent(float percent)
  {
    // Only the latest value is kept, and it is compared as a fraction, so 0.8 means 80%.
    this.memoryUsage = percent;
  }
  
  @Override
  public final void onScanFinished()
  {
    if (this.memoryUsage >= 0.8F) {
      ToastUtil.getInstance().show(R.string.promote_switch_on_memory);
    }
    if (this.rubbishSize >= 104857600L) {
      ToastUtil.getInstance().show(R.string.promote_switch_on_rubbish);
    }
  }
  
  @Override
  public final void onEmptyDirTarget() {}
  
  @Override
  public final void onEmptyDirFound() {}
}
