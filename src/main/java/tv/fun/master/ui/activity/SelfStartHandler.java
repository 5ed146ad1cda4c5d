/*
 * Main-thread handler that applies the result of a self-start toggle to the management screen. It
 * holds the activity weakly and drops any message once the activity is gone or finishing. Messages
 * 1 and 2 mark the package at arg1 enabled or disabled: they clear it from changedList, move
 * AppStartManager's self-start count up or down by one, animate the counter and relabel the
 * visible row. Messages 3 and 4 close the loading dialog and may toast a no-root hint, and 5 only
 * animates the counter. Any exception is logged, not rethrown.
 */
package tv.fun.master.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.AppStartManager;
import tv.fun.master.util.DialogUtil;
import tv.fun.master.util.MemoryUtil;

final class SelfStartHandler extends Handler {
    /**
     * Weak, so a queued message does not keep a closed activity alive.
     */
    private WeakReference activityRef;

    public SelfStartHandler(SelfStartManageActivity activity) { this.activityRef = new WeakReference(activity); }

    @Override
    public final void handleMessage(Message message) {
        Log.d("SelfStartManageFragment", "handleMessage msg:" + message.what + message.arg1);
        try {
            SelfStartManageActivity activity = (SelfStartManageActivity)this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (message.what) {
                case 1:
                    boolean focused = true;
                    // arg1 is the adapter position; removing that package from changedList marks
                    // its pending change as done.
                    activity.changedList.remove(activity.appList.get(message.arg1));
                    Log.d("SelfStartManageFragment", "handleMessage MSG_ENABLE begin:" + message.arg1);
                    AppStartManager.INSTANCE.setSelfStartCount(AppStartManager.INSTANCE.getSelfStartCount() + 1);
                    SelfStartManageActivity.startCountAnimation(activity, true);
                    // getChildAt takes an index among the visible children, so the adapter
                    // position is offset by the first visible one: position 7 with first visible 5
                    // gives child 2. A row scrolled out of view yields null here, and the outer
                    // catch logs the resulting error.
                    SelfStartViewHolder holder = (SelfStartViewHolder)activity.listView.getChildAt(message.arg1 - activity.listView.getFirstVisiblePosition()).getTag();
                    holder.startState.setText(R.string.boot_start);
                    holder.switchButton.setText(R.string.forbid);
                    // The switch is drawn focused only when this row is the selected one and its
                    // focus marker sits at the switch button's x, meaning the switch column holds
                    // focus.
                    if (holder == activity.selectedHolder && holder.focusImage.getX() == holder.switchButton.getX()) {
                    } else {
                        focused = false;
                    }
                    SelfStartManageActivity.applyButtonColor(activity, holder.switchButton, focused);
                    Log.d("SelfStartManageFragment", "handleMessage MSG_ENABLE end:" + message.arg1);
                    break;

                // Same steps as message 1 with the opposite state: the count goes down by one and
                // the row gets the disabled texts.
                case 2:
                    focused = true;
                    activity.changedList.remove(activity.appList.get(message.arg1));
                    Log.d("SelfStartManageFragment", "handleMessage MSG_DISABLE begin:" + message.arg1);
                    AppStartManager.INSTANCE.setSelfStartCount(AppStartManager.INSTANCE.getSelfStartCount() - 1);
                    SelfStartManageActivity.startCountAnimation(activity, false);
                    holder = (SelfStartViewHolder)activity.listView.getChildAt(message.arg1 - activity.listView.getFirstVisiblePosition()).getTag();
                    holder.startState.setText(R.string.forbided);
                    holder.switchButton.setText(R.string.recovery);
                    if (holder == activity.selectedHolder && holder.focusImage.getX() == holder.switchButton.getX()) {
                    } else {
                        focused = false;
                    }
                    SelfStartManageActivity.applyButtonColor(activity, holder.switchButton, focused);
                    Log.d("SelfStartManageFragment", "handleMessage MSG_DISABLE end:" + message.arg1);
                    break;

                // 3 reports a failed disable and 4 a failed enable; they differ only in the toast
                // text chosen below.
                case 3:
                case 4:
                    Log.d("SelfStartManageFragment", "handleMessage MSG_ENABLE_NO_ROOT begin:" + message.arg1);
                    activity.changedList.remove(activity.appList.get(message.arg1));
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dialog.dismiss();
                    }
                    // When root is granted, no message is shown. The pending entry has already been
                    // removed and the loading dialog closed.
                    if (MemoryUtil.isRooted()) return;
                    activity.changedList.remove(activity.appList.get(message.arg1));
                    if (message.what == 3) {
                        DialogUtil.showToast(MasterApplication.getInstance(), R.string.disable_no_root);
                    } else {
                        DialogUtil.showToast(MasterApplication.getInstance(), R.string.enable_no_root);
                    }
                    Log.d("SelfStartManageFragment", "handleMessage MSG_ENABLE_NO_ROOT end:" + message.arg1);
                    break;

                // Message 5 animates the counter without touching any row or the stored count.
                case 5:
                    SelfStartManageActivity.startCountAnimation(activity, false);

            }
            // Any message that carries an obj also clears the package at arg1. An arg1 past the
            // end of appList throws, and the catch logs the list size.
            if (message.obj != null) {
                try {
                    activity.changedList.remove(activity.appList.get(message.arg1));
                } catch (Exception e) {
                    Log.d("SelfStartManageFragment", "no this package running packageList size: " + activity.appList.size() + "msg.arg1" + message.arg1);
                }
            }
        } catch (Exception e) {
            Log.e("SelfStartManageFragment", "handleMessage error" + e.getMessage());
        }
    }
}
