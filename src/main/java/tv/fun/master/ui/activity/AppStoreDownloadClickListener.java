/*
 * Handles the app-store download button: it logs an analytics event, marks a download as started,
 * then either installs the APK at the activity's path or hides the button, shows the progress bar
 * and runs a new AppStoreDownloadTask kept on the activity.
 */
package tv.fun.master.ui.activity;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import tv.fun.master.R;
import tv.fun.master.util.PackageUtils;

final class AppStoreDownloadClickListener
  implements View.OnClickListener
{
  final AppStoreDownloadActivity activity;

  AppStoreDownloadClickListener(AppStoreDownloadActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    MobclickAgent.onEvent(activity.getApplicationContext(), "000clickDownloadStore");
    AppStoreDownloadActivity.downloadStarted = true;
    // The branch depends only on the button's visible label matching the install string, not on
    // any stored download state.
    if (activity.downloadButton.getText().equals(activity.getResources().getString(R.string.appstore_install)))
    {
      PackageUtils.installApkFromPath(activity, AppStoreDownloadActivity.getApkPath());
      return;
    }
    activity.downloadButton.setVisibility(View.GONE);
    activity.progressBar.setVisibility(View.VISIBLE);
    activity.downloadTask = new AppStoreDownloadTask(activity);
    activity.downloadTask.execute();
  }
}
