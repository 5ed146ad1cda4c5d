/*
 * Shows a toast of a message whose embedded app label is tinted gray; the useless-APK scan
 * callback builds it with the receiver, whose mContext supplies the color, and posts it to a
 * handler.
 */
package tv.fun.master.receiver;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import tv.fun.master.R;
import tv.fun.master.util.ToastUtil;

final class ResidueMessageTask implements Runnable {
    final UninstallClearReceiver receiver;
    final String message;
    final String residueText;

    ResidueMessageTask(UninstallClearReceiver receiver, String message, String residueText) {
        this.receiver = receiver;
        this.message = message;
        this.residueText = residueText;
    }

    @Override
    public final void run() {
        try {
            SpannableString spannableString = new SpannableString(this.message);
            // The span covers the first occurrence of residueText; if the label is absent, indexOf
            // gives -1, setSpan throws, and the catch logs instead of showing a toast.
            spannableString.setSpan(new ForegroundColorSpan(receiver.mContext.getResources().getColor(R.color.gray_100)), this.message.indexOf(this.residueText), this.message.indexOf(this.residueText) + this.residueText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ToastUtil.getInstance().show(spannableString);
        } catch (Exception e) {
            Log.e("UninstallClearReceiver", e.getStackTrace().toString());
        }
    }
}
