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

/**
 * Adapter for the white list. selectedPackages holds the package names currently on the list.
 */
final class WhiteListAdapter extends RecyclerView.Adapter {
    final WhiteListActivity activity;
    private List entries;
    private final float itemSize;
    private Set selectedPackages;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WhiteListViewHolder whiteListViewHolder = (WhiteListViewHolder) viewHolder;
        WhiteListEntry whiteListEntry = (WhiteListEntry) this.entries.get(i);
        whiteListViewHolder.titleView.setText(whiteListEntry.label);
        whiteListViewHolder.iconView.setImageDrawable(AppInfo.toRounded(whiteListEntry.icon, this.itemSize));
        // Rows already on the list show a remove button and the summary; all other rows show an
        // add button and no summary.
        if (this.selectedPackages.contains(whiteListEntry.packageInfo.packageName)) {
            whiteListViewHolder.checkButton.setText(R.string.white_list_remove);
            whiteListViewHolder.checkButton.setBackgroundResource(R.drawable.security_unhealth_item_removal_button_bg);
            whiteListViewHolder.summaryView.setVisibility(0);
        } else {
            whiteListViewHolder.checkButton.setText(R.string.white_list_add);
            whiteListViewHolder.checkButton.setBackgroundResource(R.drawable.security_unhealth_item_button_bg);
            whiteListViewHolder.summaryView.setVisibility(8);
        }
        // Runs on every bind, so the count shown stays current after a toggle.
        this.activity.showCount(this.selectedPackages.size());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.white_list_item, viewGroup, false);
        inflate.setOnClickListener(this.activity);
        return new WhiteListViewHolder(inflate);
    }

    public WhiteListAdapter(WhiteListActivity whiteListActivity, Resources resources) {
        this.activity = whiteListActivity;
        this.itemSize = resources.getDimension(R.dimen.dimen_44);
        this.selectedPackages = Collections.emptySet();
        this.entries = Collections.emptyList();
    }

    /**
     * Updates the in-memory set and the database together so the two agree. The set must be
     * mutable: the empty set used as the default throws on add or remove.
     */
    public final void toggle(int i) {
        WhiteListEntry whiteListEntry = (WhiteListEntry) this.entries.get(i);
        String str = whiteListEntry.packageInfo.packageName;
        String str2;
        if (this.selectedPackages.contains(str)) {
            str2 = "remove";
            this.selectedPackages.remove(str);
            this.activity.whiteListDb.remove(str);
        } else {
            str2 = "add";
            this.selectedPackages.add(str);
            this.activity.whiteListDb.add(str);
        }
        notifyItemChanged(i, null);
        StatisticsReporter.reportClick("whiteListClick", str, whiteListEntry.label, str2);
    }

    public final void setData(List list, Set set) {
        // Only a new list instance replaces the data. The set is ignored whenever the same list is
        // passed again.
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
