/*
 * Drives the launcher home cards through a one-key clear. onClearStart hides the result area and
 * sets the main, memory and storage cards to an optimising label; the two size setters record the
 * freed amounts; onClearEnd shows those amounts, restarts the scan progress and may open a result
 * screen. onClearEnd formats whatever values are stored when it runs, so sizes never set show as
 * 0.
 */
package tv.fun.master.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.AppStartManager;
import tv.fun.master.b.CleanFlags;
import tv.fun.master.b.InstalledAppsHelper;
import tv.fun.master.ui.view.ClearAnimationListener;
import tv.fun.master.ui.view.MainItemView;
import tv.fun.master.util.DeviceStateChecker;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.MemoryUtil;

final class HomeCardUpdater
  implements ClearAnimationListener
{
  /**
   * Freed amounts reported during the clear; they are read only in onClearEnd.
   */
  private long memoryClearSize;
  private MainItemView mainItemView;
  private long storageClearSize;
  final LauncherActivity activity;

  public HomeCardUpdater(LauncherActivity activity, MainItemView mainItemView)
  {
    this.activity = activity;
    this.mainItemView = mainItemView;
  }

  @Override
  public final void onClearStart()
  {
    this.mainItemView.setResultVisible(false);
    View mainCard = this.activity.findViewById(R.id.launcher_main_card);
    // Each card lookup is null-checked, so a layout that lacks any of these cards is skipped
    // instead of failing.
    if (mainCard != null)
    {
      ((TextView)mainCard.findViewById(R.id.home_item_status)).setText(R.string.blank);
      ((TextView)mainCard.findViewById(R.id.home_item_title)).setText(R.string.main_tab_onekeyopt_optimazing);
    }
    View memoryCard = this.activity.findViewById(R.id.launcher_memory_clear);
    if (memoryCard != null)
      ((TextView)memoryCard.findViewById(R.id.description)).setText(R.string.main_tab_onekeyopt_optimazing);
    View storageCard = this.activity.findViewById(R.id.launcher_storage_clean);
    if (storageCard != null)
      ((TextView)storageCard.findViewById(R.id.description)).setText(R.string.main_tab_onekeyopt_optimazing);
    CleanFlags.INSTANCE.request();
  }

  @Override
  public final void setMemoryClearSize(long memoryClearSize)
  {
    this.memoryClearSize = memoryClearSize;
  }

  @Override
  public final void onClearEnd()
  {
    List installedApps;
    this.mainItemView.setResultVisible(true);
    View mainCard = this.activity.findViewById(R.id.launcher_main_card);
    if (mainCard != null)
    {
      ((TextView)mainCard.findViewById(R.id.home_item_status)).setText(R.string.main_scan_result_best_state);
      ((TextView)mainCard.findViewById(R.id.home_item_title)).setText(R.string.main_tab_onekeyopt_optimazed);
    }
    View memoryCard = this.activity.findViewById(R.id.launcher_memory_clear);
    if (memoryCard != null)
      ((TextView)memoryCard.findViewById(R.id.description)).setText(this.activity.getResources().getString(R.string.released, new Object[] { FormatUtil.formatSize(this.memoryClearSize, false) }));
    View storageCard = this.activity.findViewById(R.id.launcher_storage_clean);
    if (storageCard != null)
      ((TextView)storageCard.findViewById(R.id.description)).setText(this.activity.getResources().getString(R.string.cleaned_garbage, new Object[] { FormatUtil.formatSize(this.storageClearSize, false) }));
    CleanFlags.INSTANCE.begin();
    this.activity.startScanProgress();
    installedApps = InstalledAppsHelper.INSTANCE.getInstalledApps();
    // The result screen opens when more than 40 apps are installed or storage is low, or, on a
    // rooted device only, when more than 40 apps self-start or memory is nearly full. For example,
    // 30 apps with low storage opens it, while an unrooted device with 30 apps and enough storage
    // does not.
    if (((installedApps != null) && (installedApps.size() > 40)) || (DeviceStateChecker.isLowStorage()) || ((MemoryUtil.isRooted()) && ((AppStartManager.INSTANCE.getSelfStartCount() > 40) || (DeviceStateChecker.isMemoryNearlyFull(MasterApplication.getInstance())))))
    {
      Intent intent = new Intent(this.activity, OneKeyClearResultActivity.class);
      intent.putExtra("memoryClearSize", this.memoryClearSize);
      intent.putExtra("storageClearSize", this.storageClearSize);
      this.activity.startActivity(intent);
    }
  }

  @Override
  public final void setStorageClearSize(long storageClearSize)
  {
    this.storageClearSize = storageClearSize;
  }
}
