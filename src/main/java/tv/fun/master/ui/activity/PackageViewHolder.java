package tv.fun.master.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.common.PackageItem;

import tv.fun.master.R;
import tv.fun.master.util.ViewUtil;

/**
 * Row of the package list that enlarges on focus and shows a badge once the package is installed.
 */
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

    public final void bind(PackageItem item, Drawable drawable) {
        this.titleView.setText(item.label);
        this.iconView.setImageDrawable(item.icon);
        // An installedVersionCode of -1 means not installed. Visibility value 0 shows the badge
        // and 8 hides it.
        if (item.installedVersionCode != -1) {
            this.badgeView.setVisibility(0);
            this.badgeView.setImageDrawable(drawable);
            return;
        }
        this.badgeView.setVisibility(8);
        // Clears the badge image so a recycled holder cannot keep showing it.
        this.badgeView.setImageDrawable(null);
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        float f = 1.08f;
        if (!z) {
            f = 1.0f;
        }
        ViewUtil.setMarquee(this.titleView, z);
        view.animate().scaleX(f).scaleY(f).setDuration(200).start();
    }
}
