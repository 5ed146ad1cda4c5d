package tv.fun.master.util;

import android.content.DialogInterface;

/**
 * Starts the reboot only on the positive button; mode 0 uses adb, every other mode the other path.
 */
final class RebootConfirmListener implements DialogInterface.OnClickListener {
    final RebootCheckTask task;
    final Integer result;

    RebootConfirmListener(RebootCheckTask task, Integer result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; the negative button also reaches here and is
        // ignored.
        if (-1 == which) {
            if (this.result.intValue() == 0) {
                DialogUtil.startReboot(this.task.context, true);
            } else {
                DialogUtil.startReboot(this.task.context, false);
            }
        }
    }
}
