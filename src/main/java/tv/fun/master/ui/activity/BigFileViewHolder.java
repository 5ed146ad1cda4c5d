/*
 * Caches the views of one big-file row; BigFileAdapter stores it as the row's tag.
 */
package tv.fun.master.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class BigFileViewHolder {
    ImageView deleteIconView;
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    TextView summaryView;
}
