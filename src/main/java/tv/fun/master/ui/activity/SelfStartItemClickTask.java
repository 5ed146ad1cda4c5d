package tv.fun.master.ui.activity;

/**
 * Carries the clicked position to the activity on the shared executor thread.
 */
final class SelfStartItemClickTask implements Runnable {
    final SelfStartItemClickListener outer;
    final int position;

    SelfStartItemClickTask(SelfStartItemClickListener outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public final void run() { SelfStartManageActivity.changeSelfStartState(this.outer.activity, this.position); }
}
