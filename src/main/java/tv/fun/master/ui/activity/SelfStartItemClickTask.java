/*
 * Runnable that the click listener runs off the UI thread; it changes the self-start state of the
 * package at the captured position through the listener's activity.
 */
package tv.fun.master.ui.activity;

final class SelfStartItemClickTask implements Runnable {
    final SelfStartItemClickListener clickListener;
    final int position;

    SelfStartItemClickTask(SelfStartItemClickListener clickListener, int position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public final void run() { SelfStartManageActivity.changeSelfStartState(this.clickListener.activity, this.position); }
}
