package tv.fun.master.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

final class StatsCallbackAdapter extends IPackageStatsObserver.Stub {
	/**
	 * Held strongly: the pending stats query is what keeps the listener until it answers.
	 */
	final StatsListener listener;

	StatsCallbackAdapter(StatsListener listener){
		this.listener = listener;
	}

	/**
	 * Reports only successful, non-null stats.
	 */
	public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded){
		if(succeeded && packageStats != null && listener != null)
			listener.onSizeReady(packageStats);
	}
}
