/*
 * One result row: the label's string resource id, an icon, and the kind that selects how
 * CleanResultAdapter formats its value.
 */
package tv.fun.master.ui.activity;

import android.graphics.drawable.Drawable;

final class CleanResultItem {
    Drawable icon;
    int kind;
    int label;

    CleanResultItem(int label, Drawable icon, int kind) {
        this.label = label;
        this.icon = icon;
        this.kind = kind;
    }
}
