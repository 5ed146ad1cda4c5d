/*
 * Shows third-party apps in a RecyclerView, each with an add or remove button, driven by the set
 * of package names already on the white list. Clicks go to the activity, which calls toggle;
 * toggle updates both the in-memory set and the activity's whiteListDb, then redraws the row and
 * reports the action. Every bind also pushes the current set size to the activity's count display.
 */
package tv.fun.master.ui.activity;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import tv.fun.master.R;
import tv.fun.master.StatisticsReporter;
import tv.fun.master.util.AppInfo;

final class WhiteListAdapter extends RecyclerView.Adapter {
    final WhiteListActivity activity;
    private List entries;
    /**
     * Icon edge length in pixels, read from the dimen resource and used to round each icon.
     */
    private final float itemSize;
    /**
     * Package names on the white list: the set passed to setData, which toggle then changes in
     * place.
     */
    private Set selectedPackages;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WhiteListViewHolder holder = (WhiteListViewHolder) viewHolder;
        WhiteListEntry entry = (WhiteListEntry) this.entries.get(position);
        holder.titleView.setText(entry.label);
        holder.iconView.setImageDrawable(AppInfo.toRounded(entry.icon, this.itemSize));
        // A listed package gets the remove label, the removal background and a visible summary;
        // any other package gets the add label, the normal background and no summary.
        if (this.selectedPackages.contains(entry.packageInfo.packageName)) {
            holder.checkButton.setText(R.string.white_list_remove);
            holder.checkButton.setBackgroundResource(R.drawable.security_unhealth_item_removal_button_bg);
            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.checkButton.setText(R.string.white_list_add);
            holder.checkButton.setBackgroundResource(R.drawable.security_unhealth_item_button_bg);
            holder.summaryView.setVisibility(View.GONE);
        }
        this.activity.showCount(this.selectedPackages.size());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.white_list_item, viewGroup, false);
        itemView.setOnClickListener(this.activity);
        return new WhiteListViewHolder(itemView);
    }

    public WhiteListAdapter(WhiteListActivity whiteListActivity, Resources resources) {
        this.activity = whiteListActivity;
        this.itemSize = resources.getDimension(R.dimen.dimen_44);
        this.selectedPackages = Collections.emptySet();
        this.entries = Collections.emptyList();
    }

    /**
     * position must index the current entries list. The same package name is added to or removed
     * from both the set and the database, which keeps the two in step.
     */
    public final void toggle(int position) {
        WhiteListEntry entry = (WhiteListEntry) this.entries.get(position);
        String packageName = entry.packageInfo.packageName;
        String action;
        if (this.selectedPackages.contains(packageName)) {
            action = "remove";
            this.selectedPackages.remove(packageName);
            this.activity.whiteListDb.remove(packageName);
        } else {
            action = "add";
            this.selectedPackages.add(packageName);
            this.activity.whiteListDb.add(packageName);
        }
        // A null payload rebinds the whole row through onBindViewHolder, which also refreshes the
        // count.
        notifyItemChanged(position, null);
        StatisticsReporter.reportClick("whiteListClick", packageName, entry.label, action);
    }

    /**
     * Nothing changes when the same entries list is passed again, even with a different set; nulls
     * become empty collections.
     */
    public final void setData(List list, Set set) {
        if (this.entries != list) {
            if (set == null) {
                set = Collections.emptySet();
            }
            this.selectedPackages = set;
            if (list == null) {
                list = Collections.emptyList();
            }
            this.entries = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        return this.entries.size();
    }
}
