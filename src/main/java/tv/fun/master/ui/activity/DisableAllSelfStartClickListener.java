/*
 * Click listener that runs SelfStartManageActivity.disableAll on its activity and then logs the
 * disableAllSelfStart analytics event once that call returns.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class DisableAllSelfStartClickListener
  implements View.OnClickListener
{
  final SelfStartManageActivity activity;

  DisableAllSelfStartClickListener(SelfStartManageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    SelfStartManageActivity.disableAll(this.activity);
    MobclickAgent.onEvent(this.activity.getApplicationContext(), "disableAllSelfStart");
  }
}
