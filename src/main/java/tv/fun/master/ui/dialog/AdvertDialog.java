/*
 * Shows a full-screen advert dialog over a supplied bitmap with a seconds countdown label. The
 * countdown starts in onCreate and reposts itself on a Handler once per second. When it reaches
 * zero it dismisses the dialog. A click on the label or the back key dismisses early. Every
 * dismissal removes the pending callback first, so no tick runs after the dialog is gone.
 */
package tv.fun.master.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.fun.master.R;

public final class AdvertDialog extends Dialog implements View.OnClickListener,
        Runnable {

    private final Bitmap background;

    private final Handler handler;

    private TextView playTimeView;

    private int remainingSeconds;

    public AdvertDialog(Context context, Bitmap background, int duration) {
        super(
                context,
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.background = background;
        handler = new Handler();
        // A zero or negative duration falls back to a 5-second countdown, so the counter always
        // starts positive.
        remainingSeconds = duration <= 0 ? 5 : duration;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        Context context = getContext();
        window.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                background));
        setContentView(R.layout.advert);
        playTimeView = (TextView) findViewById(R.id.advert_play_time);
        playTimeView.setOnClickListener(this);
        // Must run after playTimeView is bound, since the first tick writes to it immediately.
        run();
    }

    // Counts down once per second and dismisses the dialog when it reaches zero.
    @Override
    public final void run() {
        if (remainingSeconds == 0) {
            dismiss();
        } else if (remainingSeconds > 0) {
            // The label shows the value before the decrement. With duration 3 the label reads "3",
            // "2", "1", and the fourth tick sees 0 and dismisses.
            playTimeView.setText(Integer.toString(remainingSeconds--));
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    public final void dismiss() {
        // Dropping the queued tick keeps run from touching the label or calling dismiss again
        // after an early close.
        handler.removeCallbacks(this);
        super.dismiss();
    }

    @Override
    public final void onBackPressed() {
        dismiss();
    }

    @Override
    public final void onClick(View view) {
        dismiss();
    }
}
