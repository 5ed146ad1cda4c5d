/*
 * Lists installed apps for uninstalling: each row shows the app's icon, its name and the text held
 * in its path field, and a click starts uninstalling that package through PackageUtils. As the
 * selection listener, it keeps one delete icon highlighted: every visible row above 0.7 alpha
 * drops to 0.6 and the selected row goes to 0.9. setItems stores a copy of the given list, so
 * later changes to the caller's list do not reach the adapter.
 */
package tv.fun.master.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.fun.master.R;
import tv.fun.master.bean.AppDetailItem;
import tv.fun.master.util.PackageUtils;

final class UninstallListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set by the owner before the first row is inflated or any click is handled.
     */
    Context context;
    /**
     * setItems must run before the list asks for its count, because getCount reads this field
     * without a null check.
     */
    private List items;

    public final void setItems(List list) {
        // Null becomes an empty list; no notifyDataSetChanged is issued here.
        this.items = null != list ?  new ArrayList(list) : Collections.emptyList();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        UninstallViewHolder uninstallViewHolder;
        if (view == null) {
            view = View.inflate(this.context, R.layout.activity_app_uninstall_list_item, null);
            uninstallViewHolder = new UninstallViewHolder();
            uninstallViewHolder.iconView = (ImageView) view.findViewById(R.id.appIconView);
            uninstallViewHolder.nameView = (TextView) view.findViewById(R.id.appNameView);
            uninstallViewHolder.sizeView = (TextView) view.findViewById(R.id.appOccupySpaceView);
            uninstallViewHolder.deleteIconView = (ImageView) view.findViewById(R.id.deleteIconView);
            // 0.6 is the resting alpha that onItemSelected restores.
            uninstallViewHolder.deleteIconView.setAlpha(0.6f);
            view.setTag(uninstallViewHolder);
        } else {
            uninstallViewHolder = (UninstallViewHolder) view.getTag();
        }
        AppDetailItem appDetailItem = (AppDetailItem) this.items.get(position);
        uninstallViewHolder.iconView.setImageDrawable(appDetailItem.icon);
        uninstallViewHolder.nameView.setText(appDetailItem.name);
        // The size column shows appDetailItem.path, which holds the formatted size.
        uninstallViewHolder.sizeView.setText(appDetailItem.path);
        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PackageUtils.uninstallPackage(this.context, ((AppDetailItem) this.items.get(position)).packageName);
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Unlike BigFileAdapter, this runs whether or not the list has focus, and it keeps no
        // record of the selected row.
        int childCount = adapterView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            ImageView imageView = ((UninstallViewHolder) adapterView.getChildAt(index).getTag()).deleteIconView;
            if (imageView.getAlpha() > 0.7f) {
                imageView.setAlpha(0.6f);
            }
        }
        ((UninstallViewHolder) view.getTag()).deleteIconView.setAlpha(0.9f);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
