/*
 * Handles a click on a big-file row by opening a confirmation dialog with the single-delete tip
 * text and a BigfileDeleteListener that carries this listener and the clicked position.
 */
package tv.fun.master.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import tv.fun.master.R;
import tv.fun.master.util.DialogUtil;

final class BigFileItemClickListener implements AdapterView.OnItemClickListener {
    final CleanBigfileActivity activity;

    BigFileItemClickListener(CleanBigfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DialogUtil.showConfirmDialog(this.activity, this.activity.getResources().getString(R.string.tips_del_one), new BigfileDeleteListener(this, position));
    }
}
