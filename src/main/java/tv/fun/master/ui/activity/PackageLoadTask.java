package tv.fun.master.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;

import com.obrilor.common.LoadingTask;

import java.util.List;

import tv.fun.master.util.ViewUtil;

@SuppressLint({"NewApi"})
final class PackageLoadTask extends LoadingTask implements DialogInterface.OnCancelListener {
    @Override
    protected final void onPostExecute(Object obj) {
        List list = (List) obj;
        super.onPostExecute(list);
        StoragePackagesActivity activity = (StoragePackagesActivity) getActivity();
        // The activity may have been destroyed while the load ran, so results go only to a live
        // activity.
        if (activity != null && !ViewUtil.isActivityDestroyed(activity)) {
            activity.showPackages(list);
        }
    }

    @Keep
    public PackageLoadTask(Activity activity) {
        super(activity);
    }

    @Override
    protected final Dialog createDialog(Context context) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(this);
        return loadingDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Activity activity = getActivity();
        if (activity != null && !ViewUtil.isActivityDestroyed(activity)) {
            activity.finish();
        }
    }
}
