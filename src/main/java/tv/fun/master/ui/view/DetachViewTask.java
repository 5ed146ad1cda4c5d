/*
 * When run, removes the given view from its parent ViewGroup, and does nothing if the view has no
 * parent.
 */
package tv.fun.master.ui.view;

import android.view.ViewGroup;

final class DetachViewTask implements Runnable {
    final GpuInfoView view;

    DetachViewTask(GpuInfoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
