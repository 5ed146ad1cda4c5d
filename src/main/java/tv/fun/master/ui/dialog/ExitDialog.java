/*
 * Shows an exit dialog listing apps from a JSON array. It uses the multi-app layout when there is
 * more than one entry. The layout's app_exit_view receives the list and, through a package-added
 * broadcast receiver, hears of installs. The receiver is registered in onCreate and unregistered
 * on the first dismiss. The cancel button closes both the dialog and its owner activity.
 */
package tv.fun.master.ui.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;

import tv.fun.master.R;

public final class ExitDialog extends Dialog implements View.OnClickListener {
    AppExitView exitView;
    private final BroadcastReceiver packageReceiver = new PackageAddedReceiver(this);
    JSONArray apps;

    public ExitDialog(Context context, JSONArray apps) {
        super(context, R.style.ExitDialogStyle);
        this.apps = apps;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apps must be non-null here. An array of one or zero entries uses the single layout.
        if (apps.length() > 1) {
            setContentView(R.layout.multi_dialog_exit);
        } else {
            setContentView(R.layout.dialog_exit);
        }
        View userView = findViewById(R.id.app_exit_view);
        // The view with id app_exit_view must implement AppExitView, or this cast throws.
        exitView = (AppExitView) userView;
        exitView.setApps(apps);
        userView.findViewById(R.id.cancel).setOnClickListener(this);

        //注册广播
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, filter);
    }

    @Override
    public final void onClick(View view) {
        dismiss();
        getOwnerActivity().finish();
    }

    @Override
    public final void dismiss() {
        // Only a shown dialog has registered the receiver, so a second dismiss does nothing.
        if (!isShowing()) {
            return;
        }
        super.dismiss();
        getContext().unregisterReceiver(packageReceiver);

        if (exitView.isDownloading()) {
            // Shown after dismissal so the user learns a download is still in progress.
            Toast.makeText(getContext(), R.string.dialog_exit_toast, Toast.LENGTH_LONG).show();
        }
    }
}
