package tv.fun.master.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.fun.master.R;
import tv.fun.master.bean.AppIconInfo;
import tv.fun.master.util.FormatUtil;

/**
 * List adapter for the memory clear screen; it adds six blank rows after the apps so the last page
 * can scroll fully out of view.
 */
final class MemoryClearAdapter extends BaseAdapter
{
  final MemoryClearActivity activity;
  List items;

  public MemoryClearAdapter(MemoryClearActivity paramMemoryClearActivity, List paramList)
  {
    this.activity = paramMemoryClearActivity;
    this.items = paramList;
  }

  @Override
  public final int getCount()
  {
    // For example, 7 apps give 13 rows.
    return 5 + (1 + this.items.size());
  }

  @Override
  public final Object getItem(int paramInt)
  {
    // Positions past the app list throw here; only getView guards against them.
    return this.items.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView1 = paramView;
    // A holder is created even when a recycled view already has one, and it is then discarded.
    MemoryClearViewHolder localMemoryClearViewHolder = new MemoryClearViewHolder(this);
    if (localView1 == null)
    {
      localView1 = this.activity.getLayoutInflater().inflate(R.layout.memory_clear_list_item, null);
      localMemoryClearViewHolder.iconView = ((ImageView)localView1.findViewById(R.id.app_icon));
      localMemoryClearViewHolder.nameView = ((TextView)localView1.findViewById(R.id.app_name));
      localMemoryClearViewHolder.memoryView = ((TextView)localView1.findViewById(R.id.app_memory));
      localView1.setTag(localMemoryClearViewHolder);
    }
    else
    {
      localMemoryClearViewHolder = (MemoryClearViewHolder)localView1.getTag();
    }
    // Blank rows hide the recycled view, so no earlier app shows there.
    if (paramInt < this.items.size())
    {
      AppIconInfo localAppIconInfo = (AppIconInfo)this.items.get(paramInt);
      localMemoryClearViewHolder.iconView.setImageDrawable(localAppIconInfo.icon);
      localMemoryClearViewHolder.nameView.setText(localAppIconInfo.name);
      // sortOrder is displayed as a byte size.
      localMemoryClearViewHolder.memoryView.setText(FormatUtil.formatSize(localAppIconInfo.sortOrder, false));
      localView1.setVisibility(0);
    }
    else
      localView1.setVisibility(4);
    return localView1;
  }
}
