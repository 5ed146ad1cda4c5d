/*
 * Background loader for the device info screen. doInBackground collects device details, computes a
 * score and a rank percentage, and builds the row arrays the adapter expects. onPostExecute then
 * hands the rows, score and rank to showDeviceInfo on the UI thread. The IP row is also stored in
 * the activity's networkReceiver so the receiver can change its value later and refresh the list.
 */
package tv.fun.master.ui.activity;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;

import tv.fun.master.R;
import tv.fun.master.util.ViewUtil;

final class DeviceInfoLoadTask extends AsyncTask {
    private DeviceInfoActivity activity;
    /**
     * score and rankPercent are written on the background thread and read in onPostExecute;
     * AsyncTask runs those two steps in that order.
     */
    private int score;
    private int rankPercent;

    /**
     * Parameters are the activity first, then the GPU renderer string.
     */
    protected final Object doInBackground(Object[] params) {
        DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) params[0];
        this.activity = deviceInfoActivity;
        String gpuRenderer = (String) params[1];
        DeviceInfoData deviceInfo = DeviceInfoActivity.collectDeviceInfo(this.activity.getApplicationContext());
        deviceInfo.gpuRenderer = gpuRenderer;
        this.score = DeviceInfoActivity.computeScore(deviceInfo);
        this.rankPercent = DeviceInfoActivity.computeRankPercent(this.score);
        Resources resources = deviceInfoActivity.getResources();
        int iconSize = resources.getDimensionPixelOffset(R.dimen.device_info_item_icon_size);
        // Capacity 8 matches the row count without the system storage row; with that row there are
        // nine, and the list grows.
        ArrayList items = new ArrayList(8);
        items.add(DeviceInfoActivity.buildModelItem(resources, iconSize, deviceInfo.model));
        items.add(DeviceInfoActivity.buildOsVersionItem(resources, iconSize, deviceInfo.osVersion));
        items.add(DeviceInfoActivity.buildCpuItem(resources, iconSize, deviceInfo));
        items.add(DeviceInfoActivity.buildMemoryItem(resources, iconSize, deviceInfo.totalMemory));
        // The system storage row is added only when its total differs from the main storage total,
        // so equal totals do not show the same figure twice.
        if (deviceInfo.systemStorageTotal != deviceInfo.storageTotal) {
            items.add(DeviceInfoActivity.buildSystemStorageItem(resources, iconSize, deviceInfo.systemStorageAvailable, deviceInfo.systemStorageTotal));
        }
        items.add(DeviceInfoActivity.buildStorageItem(resources, iconSize, deviceInfo.storageAvailable, deviceInfo.storageTotal));
        items.add(DeviceInfoActivity.buildGpuRendererItem(resources, iconSize, deviceInfo.gpuRenderer));
        items.add(DeviceInfoActivity.buildResolutionItem(resources, iconSize, deviceInfo.screenWidth, deviceInfo.screenHeight));
        // this item is kept by the receiver so it can be refreshed later
        Object[] refreshableItem = DeviceInfoActivity.buildIpItem(resources, iconSize);
        // The receiver holds the same array that goes into the list, so when it changes element 1
        // in place, this row shows the new value once the adapter is notified.
        deviceInfoActivity.networkReceiver.values = refreshableItem;
        items.add(refreshableItem);
        return items;
    }

    protected final void onPostExecute(Object result) {
        final ArrayList<?> items = (ArrayList) result;
        final DeviceInfoActivity deviceInfoActivity = this.activity;
        // showDeviceInfo sizes the list from its height, so the rows wait for the list's first
        // layout: a post on a view not yet attached runs after that layout.
        deviceInfoActivity.findViewById(android.R.id.list).post(new Runnable() {
            public void run() {
                // The activity may have finished or been destroyed while the task ran or while the
                // post waited; in that case the rows are dropped.
                if (!(deviceInfoActivity.isFinishing() || ViewUtil.isActivityDestroyed(deviceInfoActivity))) {
                    DeviceInfoActivity.showDeviceInfo(deviceInfoActivity, items, score, rankPercent);
                }
            }
        });
    }
}
