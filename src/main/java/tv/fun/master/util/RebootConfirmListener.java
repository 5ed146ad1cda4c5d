/*
 * Handles the reboot confirm dialog. On the positive button, mode 0 starts a reboot through adb
 * and every other mode starts the non-adb reboot.
 */
package tv.fun.master.util;

import android.content.DialogInterface;

final class RebootConfirmListener implements DialogInterface.OnClickListener {
    final RebootCheckTask task;
    final Integer rebootMode;

    RebootConfirmListener(RebootCheckTask task, Integer rebootMode) {
        this.task = task;
        this.rebootMode = rebootMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The negative button also reaches here and is ignored.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // Modes 1 and 2 both fall into the else branch; the choice between them happens later
            // through the system-app flag in RebootTask.
            if (this.rebootMode.intValue() == 0) {
                DialogUtil.startReboot(this.task.context, true);
            } else {
                DialogUtil.startReboot(this.task.context, false);
            }
        }
    }
}
