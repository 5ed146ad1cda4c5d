/*
 * Shows or hides the self-start list's focus marker when the list itself gains or loses focus. On
 * loss, the marker of selectedHolder is hidden and both of its buttons are drawn unfocused, while
 * selectedHolder stays set. Exceptions are logged.
 */
package tv.fun.master.ui.activity;

import android.util.Log;
import android.view.View;

final class SelfStartListFocusListener implements View.OnFocusChangeListener {
    final SelfStartManageActivity activity;

    SelfStartListFocusListener(SelfStartManageActivity activity) { this.activity = activity; }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        try {
            Log.d("SelfStartManageFragment", "mListView onFocusChange" + hasFocus + this.activity.listView.isFocusable());
            if (!hasFocus) {
                if (this.activity.selectedHolder != null) {
                    this.activity.selectedHolder.focusImage.setVisibility(View.INVISIBLE);
                    SelfStartManageActivity.applyButtonColor(this.activity, this.activity.selectedHolder.switchButton, false);
                    SelfStartManageActivity.applyButtonColor(this.activity, this.activity.selectedHolder.uninstallButton, false);
                }
            } else {
                // On focus gain, the first visible child gets the marker on its switch column and
                // becomes the recorded row. An empty list throws here, and the error is only logged.
                SelfStartViewHolder holder = (SelfStartViewHolder)this.activity.listView.getChildAt(0).getTag();
                // On focus gain the marker always starts on the switch column, whatever column was
                // used before.
                holder.focusImage.setX(holder.switchButton.getX());
                holder.focusImage.setVisibility(View.VISIBLE);
                SelfStartManageActivity.applyButtonColor(this.activity, holder.switchButton, true);
                this.activity.selectedHolder = holder;
            }
        } catch (Exception e) {
            Log.e("SelfStartManageFragment", "onFocusChange", e);
        }
    }
}
