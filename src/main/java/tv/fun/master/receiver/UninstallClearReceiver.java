/*
 * Reacts to package broadcasts with cleanup work. On an uninstall that is not an update, it hands
 * residue-folder clearing to the shared executor when that setting is on. On an install it toasts
 * a warning when DeviceStateChecker reports low memory, sends an analytics event for the app store
 * install, and, when enabled, starts a file scan whose callback deletes the installer APK. The
 * helpers read mContext, so it is set before any of them is created.
 */
package tv.fun.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.CleanSettings;
import tv.fun.master.scanner.ScanManager;
import tv.fun.master.ui.activity.AppStoreDownloadActivity;
import tv.fun.master.util.DeviceStateChecker;
import tv.fun.master.util.ToastUtil;

public class UninstallClearReceiver extends BroadcastReceiver {
    Context mContext = null;
    String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        String action = intent.getAction();
        Handler successHandler;
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (CleanSettings.INSTANCE.isCleanResidue() && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                MasterApplication.executor.execute(new UninstallFoldersTask(this, intent, context));
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (DeviceStateChecker.isLowMemory())
                ToastUtil.getInstance().show(R.string.tips_system_space_not_enough);

            String packageName = intent.getData().getSchemeSpecificPart();
            // downloadStarted is cleared here, so the event is sent once per download started from
            // AppStoreDownloadActivity.
            if (AppStoreDownloadActivity.downloadStarted && "tv.fun.appstore".equals(packageName)) {
                AppStoreDownloadActivity.downloadStarted = false;
                MobclickAgent.onEvent(context.getApplicationContext(), "000storeInstalled");
            }

            if (CleanSettings.INSTANCE.isDeleteApkAfterInstall()) {
                // The Handler binds to the looper of the thread running onReceive, so the
                // callback's toast is posted back to that thread.
                successHandler = new Handler();
                ScanManager.INSTANCE.scan(new UselessApkScanCallback(this, context, successHandler, packageName));
            }
        }
    }
}
