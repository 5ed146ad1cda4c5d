package tv.fun.master.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Moves the focus marker and button highlight between rows as the selection changes.
 */
final class SelfStartItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SelfStartManageActivity activity;

    SelfStartItemSelectedListener(SelfStartManageActivity activity) { this.activity = activity; }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        try {
            Log.e("SelfStartManageFragment", "itemselect" + position);
            SelfStartViewHolder holder = (SelfStartViewHolder)view.getTag();
            // The highlight changes only while the list has focus. The holder and position are
            // recorded either way.
            if (this.activity.listView.hasFocus()) {
                if (this.activity.switchViews != null) {
                    this.activity.switchViews.focusImage.setVisibility(4);
                    SelfStartManageActivity.applyButtonColor(this.activity, this.activity.switchViews.switchButton, false);
                    SelfStartManageActivity.applyButtonColor(this.activity, this.activity.switchViews.uninstallButton, false);
                }
                holder.focusImage.setVisibility(0);
                // keep the focus marker on the same column as in the previously selected row
                if (this.activity.switchViews != null && this.activity.switchViews.focusImage.getX() == this.activity.switchViews.uninstallButton.getX()) {
                    SelfStartManageActivity.applyButtonColor(this.activity, holder.uninstallButton, true);
                    holder.focusImage.setX(holder.uninstallButton.getX());
                } else {
                    SelfStartManageActivity.applyButtonColor(this.activity, holder.switchButton, true);
                    holder.focusImage.setX(holder.switchButton.getX());
                }
            }
            // Recorded even without focus, so later handlers compare against this row.
            this.activity.switchViews = holder;
        } catch (Exception e) {
            Log.e("SelfStartManageFragment", "onItemSelected", e);
        }
        // Set outside the try, so it updates even when the holder handling throws.
        this.activity.counter = position;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}
}
