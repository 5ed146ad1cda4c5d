package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates launcher cards on the app-changed, self-start-changed and network-state broadcasts;
 * other actions are ignored.
 */
final class LauncherBroadcastReceiver extends BroadcastReceiver
{
  final LauncherActivity activity;

  LauncherBroadcastReceiver(LauncherActivity paramLauncherActivity)
  {
    this.activity = paramLauncherActivity;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if ("local.app.changed".equals(str))
    {
      this.activity.updateUninstallCard();
    }
    else if ("self.start.changed".equals(str))
    {
      this.activity.updateSelfLaunchCard();
    }
    else if ("network.state.changed".equals(str))
    {
      // A missing extra is read as state 0.
      int i = paramIntent.getIntExtra("network_state", 0);
      this.activity.updateSpeedTestCard(i);
    }
  }
}
