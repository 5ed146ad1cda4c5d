/*
 * Routes the launcher's local broadcasts to card refreshes: app changes update the uninstall card,
 * self-start changes update the self-launch card, and network changes update the speed-test card.
 * Any other action is ignored.
 */
package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LauncherBroadcastReceiver extends BroadcastReceiver
{
  final LauncherActivity activity;

  LauncherBroadcastReceiver(LauncherActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("local.app.changed".equals(action))
    {
      this.activity.updateUninstallCard();
    }
    else if ("self.start.changed".equals(action))
    {
      this.activity.updateSelfLaunchCard();
    }
    else if ("network.state.changed".equals(action))
    {
      // A missing network_state extra is read as 0.
      this.activity.updateSpeedTestCard(intent.getIntExtra("network_state", 0));
    }
  }
}
