package tv.fun.master.ui.activity;

import android.view.View;

/**
 * Closes the memory clear screen.
 */
final class CloseClickListener
  implements View.OnClickListener
{
  final MemoryClearActivity activity;

  CloseClickListener(MemoryClearActivity paramMemoryClearActivity)
  {
    this.activity = paramMemoryClearActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.activity.finish();
  }
}
