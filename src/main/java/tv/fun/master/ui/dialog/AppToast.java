/*
 * Provides one process-wide toast with a custom bottom-aligned layout. It is created lazily
 * through double-checked locking on a volatile field. Both setText overloads write into the
 * inflated message view.
 */
package tv.fun.master.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.master.R;

public class AppToast extends Toast {
    private static volatile AppToast instance = null;

    private TextView messageView;

    public static AppToast getInstance(Context context) {
        if (instance == null) {
            synchronized (AppToast.class) {
                if (instance == null) {
                    // Only the first caller's context is used. Contexts passed on later calls are
                    // ignored.
                    instance = new AppToast(context);
                }
            }
        }
        return instance;
    }

    private AppToast(Context context) {
        super(context);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.BOTTOM, 0, 0);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_toast_layout, new LinearLayout(context));
        messageView = (TextView) contentView.findViewById(R.id.message);
        // setView replaces the standard toast layout, which is why the setText overrides target
        // messageView.
        setView(contentView);
    }

    @Override
    public void setText(CharSequence text) {
        messageView.setText(text);
    }

    @Override
    public void setText(int res) {
        messageView.setText(res);
    }
}
