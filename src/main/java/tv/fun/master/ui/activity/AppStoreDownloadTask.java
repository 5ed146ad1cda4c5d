/*
 * Runs a DownloadTask for AppStoreDownloadActivity. Each progress value goes into the activity's
 * progress bar. On completion the bar is hidden and the download button shown again. A null result
 * path shows the download-error toast; any other path changes the button to install and installs
 * the APK at that path.
 */
package tv.fun.master.ui.activity;

import android.view.View;
import android.widget.Toast;

import tv.fun.master.R;
import tv.fun.master.c.DownloadTask;
import tv.fun.master.util.PackageUtils;

/**
 * Downloads the store APK for AppStoreDownloadActivity with its progress bar; a file whose MD5
 * matches is installed, otherwise the button comes back.
 */
final class AppStoreDownloadTask extends DownloadTask {

    final AppStoreDownloadActivity activity;

    AppStoreDownloadTask(AppStoreDownloadActivity activity) {
        // The target path comes from the static getApkPath, and storeApk is read once, at
        // construction.
        super(AppStoreDownloadActivity.getApkPath(), activity.storeApk);
        this.activity = activity;
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Only the first progress value is used, and it must be an Integer or the cast fails.
        activity.progressBar.setProgress(((Integer) values[0]).intValue());
    }

    @Override
    protected final void onPostExecute(Object result) {
        String filePath = (String) result;
        activity.progressBar.setVisibility(View.GONE);
        activity.downloadButton.setVisibility(View.VISIBLE);
        if (filePath == null) {
            Toast.makeText(activity, R.string.dialog_exit_download_error, Toast.LENGTH_LONG).show();
            return;
        }
        activity.downloadButton.setText(activity.getResources().getString(R.string.appstore_install));
        PackageUtils.installApkFromPath(activity, filePath);
    }
}
