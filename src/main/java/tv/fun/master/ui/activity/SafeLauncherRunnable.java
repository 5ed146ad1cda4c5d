/*
 * Runs the launcher's startup tasks only while the activity is not destroyed. Any Throwable they
 * throw is reported through the analytics error reporter instead of reaching the thread.
 */
package tv.fun.master.ui.activity;

import android.annotation.SuppressLint;

import com.umeng.analytics.MobclickAgent;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.ViewUtil;

final class SafeLauncherRunnable implements Runnable {
    final LauncherActivity activity;

    SafeLauncherRunnable(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @SuppressLint({"NewApi"})
    public final void run() {
        if (!ViewUtil.isActivityDestroyed(this.activity)) {
            try {
                this.activity.runStartupTasks();
            } catch (Throwable th) {
                MobclickAgent.reportError(MasterApplication.getInstance(), th);
            }
        }
    }
}
