package tv.fun.master.ui.activity;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import tv.fun.master.R;
import tv.fun.master.util.PackageUtils;

/**
 * Handles the app-store download button: once the button reads the install label it installs the
 * downloaded APK, otherwise it hides the button and shows the progress bar.
 */
final class AppStoreDownloadClickListener
  implements View.OnClickListener
{
  final AppStoreDownloadActivity activity;

  AppStoreDownloadClickListener(AppStoreDownloadActivity paramAppStoreDownloadActivity)
  {
    this.activity = paramAppStoreDownloadActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    MobclickAgent.onEvent(activity.getApplicationContext(), "000clickDownloadStore");
    // Set before the label check, so an install click also counts as a download click.
    AppStoreDownloadActivity.downloadStarted = true;
    // Decides by comparing the visible button text with the install string, so the label must be
    // switched to exactly that resource when the download completes.
    if (activity.downloadButton.getText().equals(activity.getResources().getString(R.string.appstore_install)))
    {
      PackageUtils.installApkFromPath(activity, AppStoreDownloadActivity.getApkPath());
      return;
    }
    // 8 is View.GONE and 0 is View.VISIBLE.
    activity.downloadButton.setVisibility(8);
    activity.progressBar.setVisibility(0);
    activity.downloadTask = new AppStoreDownloadTask(activity);
    activity.downloadTask.execute();
  }
}
