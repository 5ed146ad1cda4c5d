/*
 * Extends ConfirmDialog with a progress area for an update. Each message line is prefixed with a
 * dot image span. Clicking the positive button hides the buttons, shows the progress bar and calls
 * the listener without dismissing, so later setProgress calls show progress in the same dialog.
 * Any other click behaves as in ConfirmDialog.
 */
package tv.fun.master.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;

public final class UpdateConfirmDialog extends ConfirmDialog {
    private ProgressBar progressBar;
    private View progressLayout;
    private View buttonLayout;

    public UpdateConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected final View createContentView() {
        return LayoutInflater.from(MasterApplication.getInstance()).inflate(
                R.layout.dialog_update_confirm_layout, null);
    }

    @Override
    protected final void initViews(View rootView) {
        super.initViews(rootView);
        progressLayout = rootView.findViewById(R.id.progress_layout);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    @Override
    public final void setProgress(int progress) {
        try {
            progressBar.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each line gets a leading "\b" placeholder that is then replaced by a dot image.
    @Override
    public final void setMessage(CharSequence message) {
        try {
            // A CharSequence that is not a String throws here and falls through to the catch,
            // which shows the plain message.
            String source = (String) message;
            String lines[] = source.split("\r\n");
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                // For "A\r\nB" the result is "\bA\r\n\bB", with placeholders at indices 0 and 4.
                buf.append("\b");
                buf.append(lines[i]);
                if (i < lines.length - 1) {
                    buf.append("\r\n");
                }
            }
            String dest = buf.toString();
            SpannableString spanned = new SpannableString(dest);
            int from = 0;
            int index = 0;
            // Moving from past each match gives every "\b" its own span, including any that were
            // already in the caller's text.
            while ((index = dest.indexOf("\b", from)) >= 0) {
                // A fresh span per position is needed because setting the same span object again
                // only moves it.
                ProgressDotSpan span = new ProgressDotSpan(this, MasterApplication.getInstance());
                spanned.setSpan(span, index, index + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                from = index + 1;
            }
            this.messageView.setText(spanned);
        } catch (Exception e) {
            e.printStackTrace();
            super.setMessage(message);
        }
    }

    @Override
    public final void onClick(View v) {
        if (listener != null && v == positiveButton) {
            // INVISIBLE keeps the button row's space so the dialog size does not jump when the
            // progress area appears.
            buttonLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        } else {
            super.onClick(v);
        }
    }
}
