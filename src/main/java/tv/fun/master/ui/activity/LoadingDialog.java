/*
 * A dialog in the loading style whose content is the loading layout; when it is created, it starts
 * the frame animation held by the loading image view.
 */
package tv.fun.master.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import tv.fun.master.R;

final class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.loading_view);
        ((AnimationDrawable) ((ImageView) findViewById(R.id.loading)).getDrawable()).start();
    }
}
