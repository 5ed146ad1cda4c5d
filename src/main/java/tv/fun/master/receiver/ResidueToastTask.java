/*
 * Runnable posted to the main looper after residue folders are cleared; it toasts the freed size
 * between two string resources.
 */
package tv.fun.master.receiver;

import tv.fun.master.R;
import tv.fun.master.util.ToastUtil;

final class ResidueToastTask implements Runnable {
    final UninstallFoldersTask task;
    final String residueSize;


    ResidueToastTask(UninstallFoldersTask task, String residueSize) {
        this.task = task;
        this.residueSize = residueSize;
    }

    @Override
    public final void run() {
        // A zero size, "0B" in any letter case, shows nothing.
        if (!"0B".equalsIgnoreCase(residueSize))
            ToastUtil.getInstance().show(task.context.getResources().getString(R.string.clean_residued) + residueSize + task.context.getResources().getString(R.string.clean_residue_rabage_size));

    }
}
