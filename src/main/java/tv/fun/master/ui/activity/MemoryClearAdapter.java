/*
 * Feeds the memory-clear list one row per app, followed by blank padding rows. Each app row shows
 * the app's icon, its name and its sortOrder value formatted as a size; rows past the app list
 * keep their layout space but are made invisible.
 */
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

final class MemoryClearAdapter extends BaseAdapter
{
  final MemoryClearActivity activity;
  List items;

  public MemoryClearAdapter(MemoryClearActivity activity, List items)
  {
    this.activity = activity;
    this.items = items;
  }

  @Override
  public final int getCount()
  {
    // Six padding rows follow the apps; for example, 3 apps give 9 rows. getItem reads the list
    // directly, so it throws if asked for a padding position.
    return 5 + (1 + this.items.size());
  }

  @Override
  public final Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    // A holder is built on every call but is kept only for a newly inflated view; recycled views
    // reuse the holder stored in their tag.
    MemoryClearViewHolder holder = new MemoryClearViewHolder(this);
    if (view == null)
    {
      view = this.activity.getLayoutInflater().inflate(R.layout.memory_clear_list_item, null);
      holder.iconView = ((ImageView)view.findViewById(R.id.app_icon));
      holder.nameView = ((TextView)view.findViewById(R.id.app_name));
      holder.memoryView = ((TextView)view.findViewById(R.id.app_memory));
      view.setTag(holder);
    }
    else
    {
      holder = (MemoryClearViewHolder)view.getTag();
    }
    // Blank rows hide the recycled view, so no earlier app shows there.
    if (position < this.items.size())
    {
      AppIconInfo app = (AppIconInfo)this.items.get(position);
      holder.iconView.setImageDrawable(app.icon);
      holder.nameView.setText(app.name);
      holder.memoryView.setText(FormatUtil.formatSize(app.sortOrder, false));
      view.setVisibility(View.VISIBLE);
    }
    else
      view.setVisibility(View.INVISIBLE);
    return view;
  }
}
