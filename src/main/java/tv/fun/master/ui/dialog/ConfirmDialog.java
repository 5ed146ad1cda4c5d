/*
 * Builds a confirm dialog with a title, an optional message and up to two buttons. Both buttons
 * start INVISIBLE as a "not configured" mark. setPositiveButton and setNegativeButton reveal them.
 * show then collapses whatever stayed invisible to GONE. Both buttons report to a single listener,
 * and every click dismisses the dialog after the listener runs.
 */
package tv.fun.master.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    protected Button negativeButton;
    protected Button positiveButton;
    protected DialogInterface.OnClickListener listener;
    protected TextView titleView;
    protected TextView messageView;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        // Inflates with the application context, not the context given to the constructor.
        return LayoutInflater.from(MasterApplication.getInstance()).inflate(
                R.layout.dialog_confirm_layout, null);
    }

    @Override
    protected void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        positiveButton = (Button) rootView.findViewById(R.id.postive);
        negativeButton = (Button) rootView.findViewById(R.id.negative);
        messageView = (TextView) rootView.findViewById(R.id.message);

        // INVISIBLE rather than GONE is the marker show() checks to tell unconfigured buttons from
        // configured ones.
        positiveButton.setVisibility(View.INVISIBLE);
        negativeButton.setVisibility(View.INVISIBLE);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive button is reported as BUTTON_NEGATIVE. With no listener
        // a click only dismisses.
        if (listener != null) {
            if (v == positiveButton) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            } else {
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        dialog.dismiss();
    }

    @Override
    public final void setPositiveButton(int textId, DialogInterface.OnClickListener clickListener) {
        String positiveText = MasterApplication.getInstance().getResources().getString(textId);
        this.positiveButton.setVisibility(View.VISIBLE);
        this.positiveButton.setText(positiveText);
        // There is one listener field, so whichever button setter is called last decides the
        // listener for both buttons.
        this.listener = clickListener;
    }

    @Override
    public final void setNegativeButton(DialogInterface.OnClickListener clickListener) {
        // The negative label is always the cancel string, whatever the caller wants.
        String negativeText = MasterApplication.getInstance().getResources().getString(R.string.cancel);
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeButton.setText(negativeText);
        this.listener = clickListener;
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        // A null or empty message leaves the view INVISIBLE, so show() will collapse it.
        if (!TextUtils.isEmpty(message)) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(message);
        }
    }

    @Override
    public final void showOptimizing() {
        try {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.optimizing);
        } catch (Exception e) {
            e.printStackTrace();
            // If setting the text fails, the view is hidden again so show() collapses it.
            this.messageView.setVisibility(View.INVISIBLE);
        }
    }

    // Collapses any button or message that was never filled in before showing.
    @Override
    public final void show() {
        // A configured positive button takes focus. Otherwise it is removed from layout. For
        // example, with only setNegativeButton called, the positive button becomes GONE, the
        // negative stays visible and an unset message collapses.
        if (this.positiveButton.getVisibility() == View.VISIBLE) {
            this.positiveButton.requestFocus();
        } else {
            this.positiveButton.setVisibility(View.GONE);
        }
        if (this.negativeButton.getVisibility() == View.INVISIBLE) {
            this.negativeButton.setVisibility(View.GONE);
        }
        if (this.messageView.getVisibility() == View.INVISIBLE) {
            this.messageView.setVisibility(View.GONE);
        }
        super.show();
    }
}
