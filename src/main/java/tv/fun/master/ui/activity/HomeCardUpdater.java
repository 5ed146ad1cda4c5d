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

/**
 * Updates the home cards around a one-key clear animation and opens the result screen when the
 * device still looks loaded.
 */
final class HomeCardUpdater
  implements ClearAnimationListener
{
  private long memoryClearSize;
  private MainItemView mainItemView;
  private long storageClearSize;
  final LauncherActivity activity;

  public HomeCardUpdater(LauncherActivity paramLauncherActivity, MainItemView paramMainItemView)
  {
    this.activity = paramLauncherActivity;
    this.mainItemView = paramMainItemView;
  }

  @Override
  public final void onClearStart()
  {
    this.mainItemView.setResultVisible(false);
    View localView1 = this.activity.findViewById(R.id.launcher_main_card);
    if (localView1 != null)
    {
      ((TextView)localView1.findViewById(R.id.home_item_status)).setText(R.string.blank);
      ((TextView)localView1.findViewById(R.id.home_item_title)).setText(R.string.main_tab_onekeyopt_optimazing);
    }
    View localView2 = this.activity.findViewById(R.id.launcher_memory_clear);
    if (localView2 != null)
      ((TextView)localView2.findViewById(R.id.description)).setText(R.string.main_tab_onekeyopt_optimazing);
    View localView3 = this.activity.findViewById(R.id.launcher_storage_clean);
    if (localView3 != null)
      ((TextView)localView3.findViewById(R.id.description)).setText(R.string.main_tab_onekeyopt_optimazing);
    // Raises the clean flag at clear start; begin() at clear end is the matching call.
    CleanFlags.INSTANCE.request();
  }

  @Override
  public final void setMemoryClearSize(long paramLong)
  {
    this.memoryClearSize = paramLong;
  }

  @Override
  public final void onClearEnd()
  {
    List localList;
    this.mainItemView.setResultVisible(true);
    View localView1 = this.activity.findViewById(R.id.launcher_main_card);
    if (localView1 != null)
    {
      ((TextView)localView1.findViewById(R.id.home_item_status)).setText(R.string.main_scan_result_best_state);
      ((TextView)localView1.findViewById(R.id.home_item_title)).setText(R.string.main_tab_onekeyopt_optimazed);
    }
    View localView2 = this.activity.findViewById(R.id.launcher_memory_clear);
    if (localView2 != null)
      ((TextView)localView2.findViewById(R.id.description)).setText(this.activity.getResources().getString(R.string.released, new Object[] { FormatUtil.formatSize(this.memoryClearSize, false) }));
    View localView3 = this.activity.findViewById(R.id.launcher_storage_clean);
    if (localView3 != null)
      ((TextView)localView3.findViewById(R.id.description)).setText(this.activity.getResources().getString(R.string.cleaned_garbage, new Object[] { FormatUtil.formatSize(this.storageClearSize, false) }));
    CleanFlags.INSTANCE.begin();
    // Rescans right after clearing, before deciding whether to show the detailed result screen.
    this.activity.startScanProgress();
    localList = InstalledAppsHelper.INSTANCE.getInstalledApps();
    // Opens the result screen when more than 40 apps are installed or storage is low; on rooted
    // devices it also does so for more than 40 self-start apps or nearly full memory.
    if (((localList != null) && (localList.size() > 40)) || (DeviceStateChecker.isLowStorage()) || ((MemoryUtil.isRooted()) && ((AppStartManager.INSTANCE.getSelfStartCount() > 40) || (DeviceStateChecker.isMemoryNearlyFull(MasterApplication.getInstance())))))
    {
      Intent localIntent = new Intent(this.activity, OneKeyClearResultActivity.class);
      localIntent.putExtra("memoryClearSize", this.memoryClearSize);
      localIntent.putExtra("storageClearSize", this.storageClearSize);
      this.activity.startActivity(localIntent);
    }
  }

  @Override
  public final void setStorageClearSize(long paramLong)
  {
    this.storageClearSize = paramLong;
  }
}
