/*
 * Receives one package's stats answer and stores its summed size, both raw and formatted, in a
 * shared AppDetailItem. Observers that share one AtomicInteger and one expected count call the
 * listener only on the answer that reaches that count.
 */
package tv.fun.master.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.atomic.AtomicInteger;

import tv.fun.master.bean.AppDetailItem;

final class CacheSizeObserver extends IPackageStatsObserver.Stub {
    final AppDetailItem cacheInfo;
    final int expectedCount;
    final AtomicInteger completedCount;
    final StatsListener listener;

    CacheSizeObserver(AppDetailItem cacheInfo,
        AtomicInteger completedCount, int expectedCount,
        StatsListener listener) {
        this.cacheInfo = cacheInfo;
        this.completedCount = completedCount;
        this.expectedCount = expectedCount;
        this.listener = listener;
    }

    public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        if (pStats != null) {
            // Adds code and data sizes, both internal and external, and leaves out the cache
            // fields. For example, 10 MB of code and 5 MB of data store 15 MB.
            long cacheSize = pStats.codeSize + pStats.dataSize + pStats.externalCodeSize + pStats.externalDataSize;
            this.cacheInfo.size = cacheSize;
            this.cacheInfo.path = FormatUtil.formatSize(cacheSize, false);
        }
        // Every answer counts, null or not, and the succeeded flag is ignored. The last answer's
        // stats, possibly null, go to the listener.
        if (this.completedCount.incrementAndGet() == this.expectedCount && this.listener != null)
            this.listener.onSizeReady(pStats);
    }
}
