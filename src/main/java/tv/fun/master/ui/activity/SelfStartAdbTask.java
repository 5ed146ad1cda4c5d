/*
 * Background job that runs a list of shell commands to change self-start state and reports the
 * outcome to the activity's handler. It treats the run as a success unless the exit code is -1,
 * and reports that success flag through RootReporter. A success whose output mentions "disable"
 * reloads AppStartManager's self-start apps and sends message 5; every other outcome posts message
 * 3 one second later.
 */
package tv.fun.master.ui.activity;

import android.content.Context;
import android.util.Log;

import java.util.List;

import tv.fun.master.MasterApplication;
import tv.fun.master.util.FormatUtil;
import tv.fun.master.util.RootReporter;
import tv.fun.master.util.ShellResult;
import tv.fun.master.util.ShellUtil;
import tv.fun.master.b.AppStartManager;

final class SelfStartAdbTask implements Runnable {
    final SelfStartManageActivity activity;
    final List commands;
    final Context context;

    SelfStartAdbTask(SelfStartManageActivity activity, List commands, Context context) {
        this.activity = activity;
        this.commands = commands;
        this.context = context;
    }

    @Override
    public final void run() {
        ShellResult result;
        // exec gets true only when the device is neither a supported device nor running the app as
        // a system app.
        if (!MasterApplication.isSupportedDevice && !MasterApplication.isSystemApp) {
            result = ShellUtil.exec(this.commands, true);
        } else {
            result = ShellUtil.exec(this.commands, false);
        }

        boolean success;
        // Only -1 counts as failure; any other exit code, non-zero included, is taken as success.
        if (result.exitCode != -1) {
            success = true;
        } else {
            success = false;
        }
        Log.d("SelfStartManageFragment", "use adb result" + result.exitCode + "errorMsg:" + result.errorMsg + "successMsg:" + result.successMsg);
        RootReporter.reportRootStatus(this.context, success);
        // the shell output mentions "disable" when the command actually took effect
        if (success && (FormatUtil.countOccurrences(result.successMsg, "disable") > 0 || FormatUtil.countOccurrences(result.errorMsg, "disable") > 0)) {
            AppStartManager.INSTANCE.loadSelfStartApps();
            this.activity.handler.sendEmptyMessage(5);
        } else {
            // Message 3 is handled by SelfStartHandler as a failed change without root.
            this.activity.handler.sendEmptyMessageDelayed(3, 1000L);
        }
    }
}
