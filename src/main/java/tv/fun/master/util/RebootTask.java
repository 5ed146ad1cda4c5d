/*
 * Runs one reboot attempt. onPreExecute shows a wait toast on the UI thread before the background
 * work starts. doInBackground calls MemoryUtil. onPostExecute reports the outcome to RootReporter
 * and shows the cannot-reboot toast on failure.
 */
package tv.fun.master.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;

final class RebootTask extends AsyncTask {
    final boolean adb;
    final Context context;

    RebootTask(boolean adb, Context context) {
        this.adb = adb;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return performReboot();
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean succeeded = true;
        // Only 0 counts as success; any other value, including the -1 from a thrown error, is
        // failure.
        if (((Integer) result).intValue() != 0) {
            succeeded = false;
        }
        RootReporter.reportRootStatus(this.context, succeeded);
        if (!succeeded) {
            DialogUtil.showToast(this.context, R.string.cant_reboot);
        }
    }

    /**
     * When adb is false, MemoryUtil.reboot receives true exactly when the app is not a system app.
     * Any Throwable becomes -1, so onPostExecute always gets an Integer.
     */
    private Integer performReboot() {
        Integer result;
        try {
            if (this.adb) {
                result = MemoryUtil.rebootAdb();
            } else {
                Log.d("reboot", "useAdb reboot fail");
                result = MemoryUtil.reboot(!MasterApplication.isSystemApp);
            }
        } catch (Throwable th) {
            result = -1;
        }
        return result;
    }

    @Override
    protected final void onPreExecute() {
        DialogUtil.showToast(this.context, R.string.reboot_wait);
    }
}
