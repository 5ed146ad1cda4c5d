/*
 * Posts the request JSON to the update URL in the background and turns the reply into UpdateInfo
 * through UpdateChecker.parseUpdateInfo. Back on the UI thread, nothing happens if the activity is
 * gone or finishing. Otherwise a "none" reply may show a toast and clear cached APKs, any other
 * reply opens the update dialog, and a null result may show a network error toast. showFeedback
 * controls the toasts, while isSilent only decides whether the reply is stored.
 */
package tv.fun.master.c;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import tv.fun.master.R;
import tv.fun.master.bean.UpdateInfo;
import tv.fun.master.util.HttpUtils;

public class UpdateCheckTask extends AsyncTask {

    private static final String TAG = UpdateCheckTask.class.getSimpleName();

    /**
     * Weak so that a slow request does not keep a closed activity alive.
     */
    private WeakReference activityRef;

    private String url = "";
    private String requestBody = "";
    private boolean isSilent = false;
    private boolean showFeedback = false;
    
    /**
     * @param isSilentUpdate 是否静默检查(静默时不保存检查结果)
     * @param showFeedback 是否显示反馈信息
     */
    public UpdateCheckTask(Activity activity, String url, String requestBody, boolean isSilentUpdate, boolean showFeedback) {
        activityRef = new WeakReference(activity);
        this.url = url;
        this.requestBody = requestBody;
        this.isSilent = isSilentUpdate;
        this.showFeedback = showFeedback;
    }

    @Override
    protected void onPreExecute() {
        if(showFeedback) {
            UpdateChecker.showToast(R.string.update_checking_now);
        }//if
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return requestUpdateInfo();
    }

    @Override
    protected void onPostExecute(Object result) {
        UpdateInfo info = (UpdateInfo) result;

        Activity activity = (Activity) activityRef.get();
        if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "activity destroyed");
            return;
        }//if

        if (info != null) {
            // parseUpdateInfo also reports "none" for any retCode other than 200, so server errors
            // arrive here looking like "no update".
            if ("none".equals(info.updateType)) {
                if (showFeedback) {
                    UpdateChecker.showToast(R.string.update_status_none);
                    // Cached APKs are cleared only in the feedback case.
                    UpdateChecker.clearCache(); 
                }//if
            } else {
                UpdateChecker.showUpdateDialog(activity, info, UpdateChecker.getApkPath());
            }//if
        } else {
            if (showFeedback) {
                UpdateChecker.showToast(R.string.update_check_neterr);
            }//if
        }//if
    }

    /**
     * A network exception leaves strResult null, which parseUpdateInfo turns into a null result
     * and so into the network error path.
     */
    private UpdateInfo requestUpdateInfo() {
        String strResult = null;
        try {
            strResult = HttpUtils.postJson(url, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
        }//try

        // Silent checks pass false so the reply is not written to SharedPreferences.
        UpdateInfo info = UpdateChecker.parseUpdateInfo(strResult, !isSilent);
        return info;
    }
}
