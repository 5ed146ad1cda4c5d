/*
 * Shows a progress dialog with a message line. The hooks inflate the loading layout and bind the
 * message and progress bar. setProgress, setMessage and showOptimizing write straight to those
 * views. Unlike ConfirmDialog, setMessage does not skip empty text. setTitle and the button
 * setters keep their no-op base versions.
 */
package tv.fun.master.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;

public final class LoadingDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected final View createContentView() {
        return LayoutInflater.from(MasterApplication.getInstance()).inflate(
                R.layout.dialog_loading_layout, null);
    }

    @Override
    protected final void initViews(View rootView) {
        messageView = (TextView) rootView.findViewById(R.id.message);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    @Override
    public final void setProgress(int progress) {
        // The value is read against the progress bar's own max from the layout.
        progressBar.setProgress(progress);
    }

    @Override
    public final void showOptimizing() {
        messageView.setText(R.string.optimizing);
    }

    @Override
    public final void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
