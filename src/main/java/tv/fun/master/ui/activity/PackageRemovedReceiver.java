/*
 * Updates SecurityActivity's result view on package removal by deleting the package's row. The
 * unhealthy count drops only when a row actually went away and the package is not white-listed.
 * Nothing happens while unhealthView is null.
 */
package tv.fun.master.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import tv.fun.master.R;
import tv.fun.master.ui.widget.SecurityUnhealthView;

/**
 * Drops the row of an uninstalled package from the security result. A row that was still counted
 * as unhealthy (not on the white list) lowers the count.
 */
final class PackageRemovedReceiver extends BroadcastReceiver
{
    private final SecurityActivity activity;

    PackageRemovedReceiver(SecurityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        SecurityUnhealthView unhealthView = this.activity.unhealthView;
        if (unhealthView != null)
        {
            String packageName = intent.getData().getSchemeSpecificPart();
            ViewGroup results = (ViewGroup) unhealthView.findViewById(R.id.security_results);
            // The count is taken before removal so it can be compared afterwards: 3 rows before
            // and 2 after means a row went away, while 3 and 3 means the package had no row and
            // the count stays.
            int count = results.getChildCount();
            unhealthView.removeItemForPackage(packageName);
            if (results.getChildCount() < count && !this.activity.whiteList.contains(packageName))
            {
                this.activity.decrementUnhealth();
            }
        }
    }
}
