/*
 * Wraps a themed Dialog whose content comes from subclass hooks. The constructor calls
 * createContentView and then initViews, and sizes the window to the dimen_1080 width with wrapped
 * height. The text, button and progress setters do nothing here, so callers can drive any subclass
 * through this type and only the overridden ones take effect.
 */
package tv.fun.master.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import tv.fun.master.R;

public class BaseDialog {
    public Dialog dialog;

    public BaseDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog_style);
        // These hooks run inside the superclass constructor. A subclass field given an initializer
        // would be overwritten after initViews had set it.
        View contentView = createContentView();
        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(context.getResources().getDimensionPixelOffset(R.dimen.dimen_1080), LayoutParams.WRAP_CONTENT);
        initViews(contentView);
    }

    protected View createContentView() {
        return null;
    }

    protected void initViews(View rootView) {
    }

    public void setTitle(CharSequence title) {
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
    }

    public void setProgress(int progress) {
    }

    public void showOptimizing() {
    }

    public void setMessage(CharSequence message) {
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
    }

    public final boolean isShowing() {
        // Guards against a null dialog field before asking for its state.
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public final void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }
}
