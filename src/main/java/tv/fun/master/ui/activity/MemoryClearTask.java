/*
 * Runnable for the background executor that calls MemoryUtil.cleanMemory with the owning
 * listener's activity, keeping that work off the UI thread.
 */
package tv.fun.master.ui.activity;

import tv.fun.master.util.MemoryUtil;

final class MemoryClearTask
  implements Runnable
{
  final MemoryClearClickListener owner;

  MemoryClearTask(MemoryClearClickListener owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    MemoryUtil.cleanMemory(this.owner.activity);
  }
}
