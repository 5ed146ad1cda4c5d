/*
 * Adds one package's cache size into a shared running total. When the shared counter reaches the
 * size of the package list, the total goes to the listener. Observers that share the same
 * AtomicLong, counter and list sum cache sizes across all listed packages.
 */
package tv.fun.master.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import tv.fun.master.b.SizeListener;

final class TotalSizeObserver extends IPackageStatsObserver.Stub {
	final AtomicLong totalSize;
	final List packages;
	final SizeListener listener;
	final AtomicInteger completedCount;

	TotalSizeObserver(AtomicLong totalSize, AtomicInteger completedCount, List packages, SizeListener listener){
		this.totalSize = totalSize;
		this.completedCount = completedCount;
		this.packages = packages;
		this.listener = listener;
	}

	public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded){
		long cacheSize = 0;
		// Failed or null answers add nothing but are still counted below.
		if(succeeded && packageStats != null){
			// 12288 bytes is taken off each cache size and negative results become 0. For example,
			// 20480 adds 8192 and 4096 adds 0.
			cacheSize = packageStats.cacheSize - 12288;
			cacheSize = cacheSize < 0 ? 0 : cacheSize;
			this.totalSize.addAndGet(cacheSize);
		}
		// Counts failures too, so the total is still reported when some queries fail.
		// Fires once, when all packages in the list have answered.
		if(this.completedCount.incrementAndGet() == this.packages.size() && this.listener != null)
			this.listener.onSizeReported(this.totalSize.get());
	}
}
