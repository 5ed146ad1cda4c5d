/*
 * Shows clean-up results as a list of CleanResultItem rows, each with an icon and a label, plus a
 * value read from the parallel sizes array at the same position. The item's kind decides how that
 * value reads: kind 1 as a formatted byte size, kind 2 as a count string, and any other kind
 * leaves the text as it was. sizes starts null and is filled in elsewhere; it must hold an entry
 * for every position before a row of kind 1 or 2 is bound.
 */
package tv.fun.master.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tv.fun.master.R;
import tv.fun.master.util.FormatUtil;

final class CleanResultAdapter extends BaseAdapter {
    final StorageCleanActivity activity;
    CleanResultItem[] items;
    /**
     * Indexed in step with items, one value per row.
     */
    long[] sizes;

    public CleanResultAdapter(StorageCleanActivity activity, CleanResultItem[] items) {
        this.activity = activity;
        this.items = items;
        this.sizes = null;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public final View getView(int position, View view, ViewGroup viewGroup) {
        CleanResultViewHolder cleanResultViewHolder = null;
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.storage_clean_result_list_item, null);
            cleanResultViewHolder = new CleanResultViewHolder();
            cleanResultViewHolder.nameView = (TextView) view.findViewById(R.id.app_name);
            cleanResultViewHolder.memoryView = (TextView) view.findViewById(R.id.app_memory);
        } else {
            cleanResultViewHolder = (CleanResultViewHolder) view.getTag();
        }
        CleanResultItem cleanResultItem = this.items[position];
        // setCompoundDrawables draws the icon only if its bounds were already set, since this call
        // does not set them.
        cleanResultViewHolder.nameView.setCompoundDrawables(cleanResultItem.icon, null, null, null);
        cleanResultViewHolder.nameView.setCompoundDrawablePadding((int) this.activity.compoundDrawablePadding);
        cleanResultViewHolder.nameView.setText(cleanResultItem.label);
        switch (cleanResultItem.kind) {
            case 1:
                cleanResultViewHolder.memoryView.setText(FormatUtil.formatSize(this.sizes[position], false));
                break;
            case 2:
                cleanResultViewHolder.memoryView.setText(this.activity.getString(R.string.count_quantifier_ge, new Object[]{Long.valueOf(this.sizes[position])}));
                break;
        }
        // The tag is set on every bind, whether the row is new or recycled, so later binds can
        // read the holder back.
        view.setTag(cleanResultViewHolder);
        return view;
    }

    @Override
    public final int getCount() {
        return this.items.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }
}
