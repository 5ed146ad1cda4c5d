/*
 * Passes each broadcast to ExitDialog's exitView as the package name taken from the intent URI's
 * scheme-specific part. The action is not checked, so every intent delivered here must carry data.
 */
package tv.fun.master.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the exit dialog's view that a package was installed, so its row offers to open the app.
 */
final class PackageAddedReceiver extends BroadcastReceiver {
    final ExitDialog dialog;

    PackageAddedReceiver(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        dialog.exitView.onPackageAdded(intent.getData().getSchemeSpecificPart());
    }
}
