/*
 * Moves focus between the clean-all button and the file list: gaining focus hands it on to
 * cleanAllButton, and losing it returns it to the list. The adapter's updateSelection gets the
 * opposite of hasFocus, so it receives true when focus goes back to the list.
 */
package tv.fun.master.ui.activity;

import android.view.View;

final class BigfileFocusChangeListener implements View.OnFocusChangeListener {
    final CleanBigfileActivity activity;

    BigfileFocusChangeListener(CleanBigfileActivity activity) {
        this.activity = activity;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.cleanAllButton.requestFocus();
        } else {
            this.activity.listView.requestFocus();
        }
        ((BigFileAdapter) this.activity.listView.getAdapter()).updateSelection(!hasFocus);
    }
}
