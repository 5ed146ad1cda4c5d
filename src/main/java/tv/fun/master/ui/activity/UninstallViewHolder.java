/*
 * Caches the views of one uninstall row; UninstallListAdapter keeps it as the row's tag.
 */
package tv.fun.master.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class UninstallViewHolder {
    ImageView deleteIconView;
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
}
