/*
 * Answers three yes/no questions about the device: free data space, total storage usage and RAM
 * usage.
 */
package tv.fun.master.util;

import android.content.Context;

public final class DeviceStateChecker {
    public static boolean isLowMemory() {
        long availableSize = FileUtils.getDataAvailableSize();
        float availableRatio = FileUtils.getDataFreeRatio();

        // Space counts as low below 100 MB free or below 10% of the data partition free.
        return availableSize < 100 * 1024 * 1024 || availableRatio < 0.1f;
    }

    public static boolean isLowStorage() {
        float ratio = FileUtils.getTotalUsageRatio();

        // A ratio at or below -1 never counts as low.
        return ratio > -1.0f && ratio < 0.2f;
    }

    public static boolean isMemoryNearlyFull(Context context) {
        float ratio = MemoryUtil.getMemoryUsageRatio(context);

        // For example, 0.90 counts as nearly full and 0.89 does not.
        return ratio >= 0.90f;
    }
}
