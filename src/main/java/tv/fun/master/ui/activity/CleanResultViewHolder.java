/*
 * Caches the name and value text views of one result row.
 */
package tv.fun.master.ui.activity;

import android.widget.TextView;

final class CleanResultViewHolder {
    TextView memoryView;
    TextView nameView;

    CleanResultViewHolder() {
    }
}
