/*
 * Decides in the background whether and how the device can be rebooted, then acts on the UI
 * thread. Mode -1 shows the cannot-reboot toast. Any other mode opens a confirm dialog whose
 * RebootConfirmListener keeps the mode and reads context from this task.
 */
package tv.fun.master.util;

import android.content.Context;
import android.os.AsyncTask;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;

public final class RebootCheckTask extends AsyncTask {
    /**
     * Package-private so RebootConfirmListener can pass it on to the reboot.
     */
    final Context context;

    public RebootCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return getRebootMode();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer rebootMode = (Integer) result;
        if (rebootMode.intValue() == -1) {
            DialogUtil.showToast(this.context, R.string.cant_reboot);
            return;
        }
        RebootConfirmListener rebootConfirmListener = new RebootConfirmListener(this, rebootMode);
        DialogUtil.showConfirmDialog(this.context, this.context.getString(R.string.reboot_alert), rebootConfirmListener);
    }

    // -1 means the device cannot be rebooted by this app
    private static Integer getRebootMode() {
        // Checks are ordered: a system app gives 2, a supported device gives 0, and a rooted
        // device gives 1, so the first match wins. Any Throwable from these checks gives -1.
        try {
            if (MasterApplication.isSystemApp) {
                return Integer.valueOf(2);
            }
            if (MasterApplication.isSupportedDevice) {
                return Integer.valueOf(0);
            }
            if (MemoryUtil.isRooted()) {
                return Integer.valueOf(1);
            }
        } catch (Throwable th) {
        }
        return Integer.valueOf(-1);
    }
}
