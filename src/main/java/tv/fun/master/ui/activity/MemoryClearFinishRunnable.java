/*
 * Posted 800 ms after the last app's row animation starts; unless the activity is finishing, it
 * stops the item animation and then starts the finish animation, in that order.
 */
package tv.fun.master.ui.activity;

final class MemoryClearFinishRunnable
  implements Runnable
{
  final MemoryItemAnimationListener owner;

  MemoryClearFinishRunnable(MemoryItemAnimationListener owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    if (!this.owner.activity.isFinishing())
    {
      this.owner.activity.stopItemAnimation();
      this.owner.activity.startFinishAnimation();
    }
  }
}
