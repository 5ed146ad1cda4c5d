/*
 * Click listener that finishes the memory-clear activity, closing the screen.
 */
package tv.fun.master.ui.activity;

import android.view.View;

final class CloseClickListener
  implements View.OnClickListener
{
  final MemoryClearActivity activity;

  CloseClickListener(MemoryClearActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.finish();
  }
}
