/*
 * Receiver that reloads the uninstall screen's app list on every broadcast it gets, without
 * checking the intent's action or extras.
 */
package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocalAppsChangeReceiver extends BroadcastReceiver
{
  final LocalAppsUninstallActivity activity;

  LocalAppsChangeReceiver(LocalAppsUninstallActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    this.activity.refreshAppList();
  }
}
