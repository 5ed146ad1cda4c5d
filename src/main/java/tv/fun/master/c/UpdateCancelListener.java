/*
 * Cancel handler attached only for forced updates. Backing out of the dialog finishes the activity
 * that the controller holds weakly, if it still exists, so dismissing a forced update closes the
 * screen instead of continuing.
 */
package tv.fun.master.c;

import android.app.Activity;
import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnCancelListener {

    final UpdateDialogController controller;

    UpdateCancelListener(UpdateDialogController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Activity activity = (Activity) controller.activityRef.get();
        if (activity != null) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }//try
        }//if
    }
}
