/*
 * Shows the toast whose string resource id arrives in arg1 on the main-thread handler; returning
 * false also lets the handler's own handleMessage run.
 */
package tv.fun.master.b;

import android.os.Handler;
import android.os.Message;

import tv.fun.master.util.ToastUtil;

final class NetworkMessageCallback implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message msg) {
        ToastUtil.getInstance().show(msg.arg1);
        return false;
    }
}
