/*
 * Connects the launcher's home spinner to the score display. While the indeterminate circle runs,
 * clicks on the activity are disabled. When it ends, the score from scanTracker is stored in the
 * application and the spinner gives way to the OneKeyOptView. A counting animator and a sweep then
 * both run from 0 to that score, and the result views and main card status are refreshed.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.ui.view.IndeterminateProgressCircle;
import tv.fun.master.ui.view.OneKeyOptView;
import tv.fun.master.ui.view.ProgressCircleListener;

final class HomeScanController
  implements ProgressCircleListener
{
  public OneKeyOptView optView;
  public IndeterminateProgressCircle progressCircle;
  public View view;
  final LauncherActivity activity;

  public HomeScanController(LauncherActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
    this.optView = ((OneKeyOptView)this.view.findViewById(R.id.home_circle));
    this.progressCircle = ((IndeterminateProgressCircle)this.view.findViewById(R.id.home_progress_circle));
    // The view must contain both circle ids; otherwise a lookup returns null and addListener
    // throws here.
    this.progressCircle.addListener(this);
  }

  @Override
  public final void onCircleStart()
  {
    this.activity.clickDisabled = true;
  }

  @Override
  public final void onCircleEnd()
  {
    MasterApplication.getInstance().setProgressCount(this.activity.scanTracker.getRemainingPercent());
    // View.INVISIBLE keeps the spinner's layout space so the score view does not shift.
    this.progressCircle.setVisibility(View.INVISIBLE);
    this.optView.setVisibility(View.VISIBLE);
    this.activity.scanAnimator.setIntValues(new int[] { 0, this.activity.scanTracker.getRemainingPercent() });
    this.activity.scanAnimator.start();
    this.optView.animateSweep(0, this.activity.scanTracker.getRemainingPercent(), this.activity.getResources().getInteger(R.integer.home_scan_duration));
    this.activity.showResultViews();
    this.activity.updateMainCardStatus();
  }
}
