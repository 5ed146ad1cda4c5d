/*
 * Builds the update confirmation dialog and owns the DialogDownloadTask that fetches the APK when
 * the positive button is pressed. A forced update gets no negative button and finishes the
 * activity on cancel. A normal update gets a negative button that cancels a running download. When
 * the task ends and the activity still exists, onDownloaded either installs the APK and reports
 * success, or shows a network error toast and reports failure.
 */
package tv.fun.master.c;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import java.lang.ref.WeakReference;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.bean.UpdateInfo;
import tv.fun.master.util.DialogUtil;
import tv.fun.master.ui.dialog.BaseDialog;
import tv.fun.master.ui.dialog.UpdateConfirmDialog;

public class UpdateDialogController implements DialogInterface.OnClickListener {

    private static final String TAG = UpdateDialogController.class.getSimpleName();

    /**
     * Read by UpdateCancelListener; it is weak so the dialog and task do not keep the activity
     * alive.
     */
    WeakReference activityRef;
    BaseDialog dialog = null;
    private DownloadTask downloadTask = null;
    private boolean downloading = false;

    public UpdateDialogController(Activity activity, UpdateInfo updateInfo, String savePath) {
        activityRef = new WeakReference(activity);
        dialog = new UpdateConfirmDialog(activity);
        dialog.setTitle("发现新版本 " + updateInfo.versionName);
        dialog.setMessage(updateInfo.updateLog);
        // A single task is created up front and started by the positive click.
        downloadTask = new DialogDownloadTask(this, savePath, updateInfo);
        dialog.setPositiveButton(R.string.update_right_now, this);
        dialog.setCancelable(true);
        // "force" matches the type parseUpdateInfo sets when isForcedUpdate is 1.
        if ("force".equals(updateInfo.updateType)) {
            dialog.dialog.setOnCancelListener(new UpdateCancelListener(this));
        } else {
            dialog.setNegativeButton(this);
        }//if
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // 确认按钮,开始下载
            downloading = true;
            downloadTask.executeOnExecutor(MasterApplication.executor, new String[0]);
        } else {
            // 其他按钮: 若正在下载则取消
            if (downloading) {
                // 取消下载
                downloadTask.cancelDownload();
            }//if
        }//if
    }
    
    public final void show() {
        dialog.show();
    }
    
    /**
     * 下载结束后的回调: 成功则安装apk,失败则提示,并上报结果
     */
    public final void onDownloaded(String apkFilePath, UpdateInfo updateInfo) {
        Activity activity = (Activity) activityRef.get();
        // Installing needs a live activity as context, so a closed screen drops the result
        // silently.
        if(activity == null || activity.isFinishing()) {
            Log.d(TAG, "activity destroyed");
            return;
        }//if
        
        if(apkFilePath != null) {
            UpdateChecker.installApk(activity, apkFilePath);
            // The second argument marks a forced update and the third reports success.
            StatisticsReporter.reportUpgrade(updateInfo.versionName, "force".equals(updateInfo.updateType), true);
        } else {
            DialogUtil.showToast(MasterApplication.getInstance(), R.string.update_download_neterr);
            StatisticsReporter.reportUpgrade(updateInfo.versionName, "force".equals(updateInfo.updateType), false);
        }//if
    }
}
