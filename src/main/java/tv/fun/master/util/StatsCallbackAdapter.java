package tv.fun.master.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.lang.ref.WeakReference;

final class StatsCallbackAdapter extends IPackageStatsObserver.Stub {
	/**
	 * Holds the listener weakly so a pending stats query does not keep it alive.
	 */
	final WeakReference callbackRef;

	StatsCallbackAdapter(WeakReference callbackRef){
		this.callbackRef = callbackRef;
	}

	/**
	 * Reports only successful, non-null stats, and only while the listener has not been collected.
	 */
	public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded){
		StatsListener listener = (StatsListener)this.callbackRef.get();
		if(succeeded && packageStats != null && listener != null)
			listener.onSizeReady(packageStats);
	}
}
