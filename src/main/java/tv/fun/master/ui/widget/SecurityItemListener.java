/*
 * Callback for a row's button press and for the last row's removal.
 */
package tv.fun.master.ui.widget;

import android.view.View;

import tv.fun.master.util.AppInfo;

public interface SecurityItemListener {

	void onItemAction(View view, AppInfo appInfo);

	void onAllRemoved();
}
