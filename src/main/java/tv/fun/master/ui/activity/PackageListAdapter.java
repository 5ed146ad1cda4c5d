/*
 * Feeds a RecyclerView with PackageItem rows built from package archives, binds each row with the
 * shared installed badge and routes row clicks to the activity. The activity calls selectPackage
 * for a clicked row, which records that row and returns its archive file; when the package-added
 * broadcast arrives later, onPackageAdded uses that record to refresh the row's installed version
 * and badge. items is never null, because setItems swaps null for an empty list.
 */
package tv.fun.master.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.common.PackageItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

import tv.fun.master.R;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.util.PackageUtils;

final class PackageListAdapter extends RecyclerView.Adapter {
    final StoragePackagesActivity activity;
    public List items = Collections.emptyList();
    /**
     * Loaded once in the constructor and shared by every bound row.
     */
    private final Drawable installedBadge;
    /**
     * -1 means no row is waiting for an install result.
     */
    public int selectedPosition = -1;
    public PackageItem selected;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((PackageViewHolder) viewHolder).bind((PackageItem) this.items.get(position), this.installedBadge);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.storage_package_item, viewGroup, false);
        itemView.setOnClickListener(this.activity);
        return new PackageViewHolder(itemView);
    }

    public PackageListAdapter(StoragePackagesActivity storagePackagesActivity) {
        this.activity = storagePackagesActivity;
        this.installedBadge = storagePackagesActivity.getResources().getDrawable(R.drawable.ic_installed);
    }

    /**
     * The same list instance is ignored, so changes made inside that list are not redrawn by
     * passing it again.
     */
    public final void setItems(List list) {
        if (this.items != list) {
            if (list == null) {
                list = Collections.emptyList();
            }
            this.items = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Only acts while a row is selected and the added package is that row's. It refreshes that
     * row's installed version and then clears the selection, so a second broadcast is ignored.
     */
    public final void onPackageAdded(String packageName) {
        if (this.selectedPosition != -1 && this.selected.packageInfo.packageName.equals(packageName)) {
            this.selected.installedVersionCode = PackageUtils.getInstalledVersionCode(this.activity.getApplicationContext(), packageName);
            // Redraws only that row, so its badge follows the new installed version.
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = -1;
            StatisticsReporter.reportClick("appsInstallClick", packageName, this.selected.label, "");
        }
    }

    /**
     * Records the selection that onPackageAdded will use later, and returns the file at the
     * package's source directory.
     */
    public final File selectPackage(int position) {
        this.selectedPosition = position;
        this.selected = (PackageItem) this.items.get(position);
        return new File(this.selected.packageInfo.applicationInfo.sourceDir);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
