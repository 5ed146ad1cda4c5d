package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the uninstall list whenever the broadcast it is registered for arrives, whatever the
 * action.
 */
final class LocalAppsChangeReceiver extends BroadcastReceiver
{
  final LocalAppsUninstallActivity activity;

  LocalAppsChangeReceiver(LocalAppsUninstallActivity paramLocalAppsUninstallActivity)
  {
    this.activity = paramLocalAppsUninstallActivity;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    this.activity.refreshAppList();
  }
}
