/*
 * Click handler for a self-start row that acts on whichever column holds the selected row's focus
 * marker. The switch column toggles self-start through a task on the shared executor, and any
 * other column uninstalls the app at the clicked position. Errors, including having no selected
 * row yet, are printed and swallowed.
 */
package tv.fun.master.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import tv.fun.master.MasterApplication;

final class SelfStartItemClickListener implements AdapterView.OnItemClickListener {
    final SelfStartManageActivity activity;

    SelfStartItemClickListener(SelfStartManageActivity activity) { this.activity = activity; }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            Log.d("SelfStartManageFragment", "onItemClick" + position);
            // the focus marker sits on the switch button: toggle in the background
            if (this.activity.selectedHolder.focusImage.getX() == this.activity.selectedHolder.switchButton.getX()) {
                MasterApplication.executor.execute(new SelfStartItemClickTask(this, position));
            } else {
                SelfStartManageActivity.uninstallApp(this.activity, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
