/*
 * Starts a memory clear. The cleaning runs on the shared executor, while the UI thread records the
 * time, switches to the clearing state, locks the clear button and starts the per-item animation
 * 50 ms later.
 */
package tv.fun.master.ui.activity;

import android.util.Log;
import android.view.View;

import tv.fun.master.MasterApplication;
import tv.fun.master.b.CleanSettings;

final class MemoryClearClickListener
  implements View.OnClickListener
{
  final MemoryClearActivity activity;

  MemoryClearClickListener(MemoryClearActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // If submitting the task fails, the error is only logged and the UI steps below still run.
    try
    {
      MasterApplication.executor.execute(new MemoryClearTask(this));
    }
    catch (Exception e)
    {
      Log.d("MemoryClearActivity", "clear memory error");
      e.printStackTrace();
    }
    CleanSettings.setLastManualClearMemoryTime(System.currentTimeMillis());
    this.activity.startClearing();
    this.activity.clearButton.requestFocus();
    this.activity.clearButton.setClickable(false);
    this.activity.handler.postDelayed(this.activity.itemAnimator, 50L);
  }
}
