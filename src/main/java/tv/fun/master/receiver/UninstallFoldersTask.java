/*
 * Clears an uninstalled package's leftover folders away from the broadcast thread: it runs on
 * MasterApplication's executor, asks ResidueManager for target paths, deletes them, and posts a
 * ResidueToastTask to the main looper to report the freed size.
 */
package tv.fun.master.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import tv.fun.master.b.ResidueManager;
import tv.fun.master.util.FileUtils;
import tv.fun.master.util.FormatUtil;

final class UninstallFoldersTask implements Runnable {
    final UninstallClearReceiver receiver;
    final Intent intent;
    final Context context;

    UninstallFoldersTask(UninstallClearReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            String packageName = intent.getData().getSchemeSpecificPart();
            String[] uninstallFolders = ResidueManager.INSTANCE.findTargets(packageName, 0);
            if (uninstallFolders != null) {
                // The value returned by clearDirectories is formatted by FormatUtil for the toast;
                // a null target array means nothing to clear, so only a log line is written.
                String residueSize = FormatUtil.formatSize(FileUtils.clearDirectories(uninstallFolders), false);
                Log.d("UninstallClearReceiver", residueSize);
                (new Handler(Looper.getMainLooper())).post(new ResidueToastTask(this, residueSize));
            } else {
                Log.d("UninstallClearReceiver", packageName + "uninstallFolders is null");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
