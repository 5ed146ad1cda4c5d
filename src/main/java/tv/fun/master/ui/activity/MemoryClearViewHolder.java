/*
 * Holds one memory-clear row's icon, name and memory views and is stored as the row's tag, so
 * recycled rows skip findViewById.
 */
package tv.fun.master.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class MemoryClearViewHolder
{
  TextView nameView;
  TextView memoryView;
  ImageView iconView;
  final MemoryClearAdapter adapter;

  MemoryClearViewHolder(MemoryClearAdapter adapter)
  {
    this.adapter = adapter;
  }
}
