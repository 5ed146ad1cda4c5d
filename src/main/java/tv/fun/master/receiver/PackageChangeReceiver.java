/*
 * Keeps app bookkeeping in step with install and uninstall broadcasts: a removal drops the
 * package's residue database rows and its installed-apps and app-start entries, while an install
 * adds it to the installed-apps list and refreshes app-start data.
 */
package tv.fun.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilor.db.ResidueDatabase;

import tv.fun.master.b.AppStartManager;
import tv.fun.master.b.InstalledAppsHelper;

public final class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        // Updates of an existing app set EXTRA_REPLACING, so both branches skip them.
        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                ResidueDatabase rdb = new ResidueDatabase(context);
                try {
                    rdb.deletePackage(packageName);
                } finally {
                    rdb.close();
                }
                InstalledAppsHelper.INSTANCE.removeApp(packageName);
                AppStartManager.INSTANCE.removeApp(packageName);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                InstalledAppsHelper.INSTANCE.addApp(packageName);
                AppStartManager.INSTANCE.refresh();
            }
        }
    }
}
