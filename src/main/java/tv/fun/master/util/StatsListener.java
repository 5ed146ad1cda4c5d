/*
 * Callback that receives a package's stats when a size query answers.
 */
package tv.fun.master.util;

import android.content.pm.PackageStats;

public interface StatsListener {
	void onSizeReady(PackageStats packageStats);
}
