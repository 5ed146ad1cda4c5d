/*
 * Binds one package row: its title, its icon and an installed badge that is shown only for items
 * with an installed version. As its own focus listener, it scales a focused row up to 1.08 over
 * 200 ms and back to 1.0 on blur, and it passes the focus state to ViewUtil.setMarquee for the
 * title.
 */
package tv.fun.master.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.common.PackageItem;

import tv.fun.master.R;
import tv.fun.master.util.ViewUtil;

final class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {
    private final ImageView badgeView;
    private final ImageView iconView;
    private final TextView titleView;

    public PackageViewHolder(View view) {
        super(view);
        view.setOnFocusChangeListener(this);
        this.titleView = (TextView) view.findViewById(R.id.storage_package_title);
        this.iconView = (ImageView) view.findViewById(R.id.storage_package_icon);
        this.badgeView = (ImageView) view.findViewById(R.id.storage_package_badge);
    }

    /**
     * The badge drawable comes from the adapter and is shared by every row.
     */
    public final void bind(PackageItem item, Drawable badge) {
        this.titleView.setText(item.label);
        this.iconView.setImageDrawable(item.icon);
        // An installedVersionCode of -1 means not installed.
        if (item.installedVersionCode != -1) {
            this.badgeView.setVisibility(View.VISIBLE);
            this.badgeView.setImageDrawable(badge);
            return;
        }
        this.badgeView.setVisibility(View.GONE);
        // Clearing the drawable as well as hiding the view matters because holders are reused for
        // other items.
        this.badgeView.setImageDrawable(null);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = 1.08f;
        if (!hasFocus) {
            scale = 1.0f;
        }
        ViewUtil.setMarquee(this.titleView, hasFocus);
        view.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }
}
