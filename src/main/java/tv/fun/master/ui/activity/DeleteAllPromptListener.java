/*
 * Click handler for the delete-all button. It shows a confirmation dialog with the tips_del_all
 * text and hands the dialog's clicks to a DeleteAllConfirmListener, which reads this listener's
 * activity and resources fields.
 */
package tv.fun.master.ui.activity;

import android.content.res.Resources;
import android.view.View;

import tv.fun.master.R;
import tv.fun.master.util.DialogUtil;

final class DeleteAllPromptListener implements View.OnClickListener {
    final CleanBigfileActivity activity;
    final Resources resources;

    DeleteAllPromptListener(CleanBigfileActivity activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    public final void onClick(View view) {
        // Nothing is deleted here; deletion waits for the positive button in the confirm listener.
        DialogUtil.showConfirmDialog(this.activity, this.activity.getResources().getString(R.string.tips_del_all), new DeleteAllConfirmListener(this));
    }
}
