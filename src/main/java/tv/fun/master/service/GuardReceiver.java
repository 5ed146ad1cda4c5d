/*
 * Receiver that the guard service registers. On the whitelist-refresh action it asks the whitelist
 * manager to fetch a fresh list from the server, and it ignores every other action.
 */
package tv.fun.master.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GuardReceiver
  extends BroadcastReceiver
{
  final GuardService guardService;
  
  GuardReceiver(GuardService guardService)
  {
    this.guardService = guardService;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if ("guard.whitelist.needrefrash".equals(intent.getAction())) {
      GuardService.refreshWhiteList();
    }
  }
}
