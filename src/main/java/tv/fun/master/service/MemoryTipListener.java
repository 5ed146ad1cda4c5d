package tv.fun.master.service;

import tv.fun.master.R;
import tv.fun.master.b.CleanListener;
import tv.fun.master.util.ToastUtil;

/**
 * Gathers the memory usage and rubbish size from a scan and shows tips when they cross thresholds.
 */
final class MemoryTipListener
  implements CleanListener
{
  private long rubbishSize;
  private float memoryUsage;
  
  private MemoryTipListener() {}
  
  MemoryTipListener(byte paramByte)
  {
    this();
  }
  
  @Override
  public final void clearSize()
  {
    this.rubbishSize = 0L;
  }
  
  @Override
  public final void accumulateSize(long paramLong, int paramInt)
  {
    this.rubbishSize += paramLong;
  }
  
  @Override
  public final void onPathScanned(String paramString) {}
  
  @Override
  public final void onScanStart() {}
  
  @Override
  public final void onScanEnd() {}
  
  @Override
  public final void onScanCancel() {}
  
  @Override
  public final void setMemoryUsage(float paramFloat)
  {
    this.memoryUsage = paramFloat;
  }
  
  @Override
  public final void showTips()
  {
    // Both tips can show together. Memory usage is a fraction, so 0.8 means 80%. 104857600 bytes
    // is 100 MiB of rubbish.
    if (this.memoryUsage >= 0.8F) {
      ToastUtil.getInstance().show(R.string.promote_switch_on_memory);
    }
    if (this.rubbishSize >= 104857600L) {
      ToastUtil.getInstance().show(R.string.promote_switch_on_rubbish);
    }
  }
  
  @Override
  public final void onFinish() {}
  
  @Override
  public final void onProgress() {}
}
