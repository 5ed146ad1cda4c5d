/*
 * UI helpers for the reboot flow: one starts a RebootTask on the application's shared executor,
 * one shows a resource string through the AppToast instance, and one shows a cancelable confirm
 * dialog.
 */
package tv.fun.master.util;

import android.content.Context;
import android.content.DialogInterface;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.ui.dialog.AppToast;
import tv.fun.master.ui.dialog.ConfirmDialog;

public final class DialogUtil {
    /**
     * The adb flag goes to RebootTask, which chooses between the adb reboot and the other reboot
     * path.
     */
    static void startReboot(Context ctx, boolean adb) {
        new RebootTask(adb, ctx).executeOnExecutor(MasterApplication.executor, new Void[0]);
    }

    public static final void showToast(Context ctx, int resId) {
        String message = ctx.getString(resId);
        AppToast toast = AppToast.getInstance(ctx);
        toast.setText(message);
        toast.show();
    }

    /**
     * The same listener serves both buttons, so it must check which button was pressed. The
     * message is used as the title and the body is cleared.
     */
    public static final void showConfirmDialog(Context ctx, String message, DialogInterface.OnClickListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(ctx);
        confirmDialog.setTitle(message);
        confirmDialog.setMessage(null);
        confirmDialog.setPositiveButton(R.string.submit, listener);
        confirmDialog.setNegativeButton(listener);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }
}
