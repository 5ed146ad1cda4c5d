/*
 * Tracks the selected row of the self-start list and moves the focus marker and button highlight
 * with it. While the list has focus, the old row's marker is hidden and both of its buttons are
 * drawn unfocused. The new row then gets the marker on the same column the old row used. The
 * activity's selectedHolder and selectedPosition are updated for the click listener and the
 * handler.
 */
package tv.fun.master.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class SelfStartItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SelfStartManageActivity activity;

    SelfStartItemSelectedListener(SelfStartManageActivity activity) { this.activity = activity; }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        try {
            Log.e("SelfStartManageFragment", "itemselect" + position);
            SelfStartViewHolder holder = (SelfStartViewHolder)view.getTag();
            // Without list focus no marker is drawn; only the recorded row and position change.
            if (this.activity.listView.hasFocus()) {
                if (this.activity.selectedHolder != null) {
                    this.activity.selectedHolder.focusImage.setVisibility(View.INVISIBLE);
                    SelfStartManageActivity.applyButtonColor(this.activity, this.activity.selectedHolder.switchButton, false);
                    SelfStartManageActivity.applyButtonColor(this.activity, this.activity.selectedHolder.uninstallButton, false);
                }
                holder.focusImage.setVisibility(View.VISIBLE);
                // keep the focus marker on the same column as in the previously selected row
                if (this.activity.selectedHolder != null && this.activity.selectedHolder.focusImage.getX() == this.activity.selectedHolder.uninstallButton.getX()) {
                    SelfStartManageActivity.applyButtonColor(this.activity, holder.uninstallButton, true);
                    holder.focusImage.setX(holder.uninstallButton.getX());
                } else {
                    SelfStartManageActivity.applyButtonColor(this.activity, holder.switchButton, true);
                    holder.focusImage.setX(holder.switchButton.getX());
                }
            }
            this.activity.selectedHolder = holder;
        } catch (Exception e) {
            Log.e("SelfStartManageFragment", "onItemSelected", e);
        }
        // Set outside the try, so the position updates even when the holder handling throws.
        this.activity.selectedPosition = position;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}
}
