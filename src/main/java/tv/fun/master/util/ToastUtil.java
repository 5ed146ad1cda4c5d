/*
 * Shows text in a toast with a custom layout near the bottom-right corner, through one lazily
 * created shared instance. The resource overload looks up its string and passes it to the text
 * overload.
 */
package tv.fun.master.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.b.CleanSettings;

public class ToastUtil {

    private static ToastUtil instance = null;
    /**
     * Holds only the latest toast. Each call builds a new one and never cancels the previous
     * toast.
     */
    private Toast toast;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ToastUtil getInstance() {
        if(instance == null) {
            synchronized (ToastUtil.class){
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is shown when tips are turned off in settings. Calls from worker threads (the clean
     * and scan listeners) are shown on the main thread, where a toast can be made.
     */
    public final void show(final CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted task calls this same method on the main thread, where the thread check
            // passes and the settings check runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        boolean showTips = CleanSettings.INSTANCE.isShowTips();
        if (showTips) {
            // The application context is used, so the toast does not depend on any activity
            // staying alive.
            Context context = MasterApplication.getInstance();
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            Resources res = context.getResources();
            // The two dimension resources give the offsets from the right and bottom edges.
            toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, res.getDimensionPixelSize(R.dimen.toast_right_margin), res.getDimensionPixelSize(R.dimen.toast_bottom_margin));
            // The layout is inflated without a parent, so its root layout parameters are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            toast.setView(view);
            if (toast != null) {
                View tView = toast.getView();
                if (tView != null) {
                    TextView tv = (TextView) tView.findViewById(R.id.tv_toast_text);
                    tv.setText(text);
                }
            }
            toast.show();
        }
    }

    public final void show(int resId) {
        Context context = MasterApplication.getInstance();
        // An unknown id makes getString throw before anything is shown. The lookup runs on the
        // calling thread, and only the display moves to the main thread.
        String text = context.getString(resId);
        show(text);
    }
}
