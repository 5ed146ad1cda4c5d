package tv.fun.master.ui.activity;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;

import tv.fun.master.R;
import tv.fun.master.util.ViewUtil;

/**
 * Collects device info off the main thread and builds the row list; the activity is taken from the
 * first parameter.
 */
final class DeviceInfoLoadTask extends AsyncTask {
    private DeviceInfoActivity activity;
    private int flags;
    private int statusCode;

    private DeviceInfoLoadTask() {
    }

    DeviceInfoLoadTask(byte b) {
        this();
    }

    /**
     * Parameters are the activity first, then the GPU renderer string.
     */
    protected final Object doInBackground(Object[] objArr) {
        DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) objArr[0];
        this.activity = deviceInfoActivity;
        String str = (String) objArr[1];
        DeviceInfoData deviceInfo = DeviceInfoActivity.collectDeviceInfo(this.activity.getApplicationContext());
        deviceInfo.gpuRenderer = str;
        this.flags = DeviceInfoActivity.computeScore(deviceInfo);
        this.statusCode = DeviceInfoActivity.computeRankPercent(this.flags);
        Resources resources = deviceInfoActivity.getResources();
        int dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.device_info_item_icon_size);
        // Capacity 8, but up to nine rows can be added.
        ArrayList arrayList = new ArrayList(8);
        arrayList.add(DeviceInfoActivity.buildModelItem(resources, dimensionPixelOffset, deviceInfo.model));
        arrayList.add(DeviceInfoActivity.buildOsVersionItem(resources, dimensionPixelOffset, deviceInfo.osVersion));
        arrayList.add(DeviceInfoActivity.buildCpuItem(resources, dimensionPixelOffset, deviceInfo));
        arrayList.add(DeviceInfoActivity.buildMemoryItem(resources, dimensionPixelOffset, deviceInfo.totalMemory));
        // The internal storage row is skipped when its total equals the external total, so the
        // same volume is not shown twice.
        if (deviceInfo.systemStorageTotal != deviceInfo.storageTotal) {
            arrayList.add(DeviceInfoActivity.buildSystemStorageItem(resources, dimensionPixelOffset, deviceInfo.systemStorageAvailable, deviceInfo.systemStorageTotal));
        }
        arrayList.add(DeviceInfoActivity.buildStorageItem(resources, dimensionPixelOffset, deviceInfo.storageAvailable, deviceInfo.storageTotal));
        arrayList.add(DeviceInfoActivity.buildGpuRendererItem(resources, dimensionPixelOffset, deviceInfo.gpuRenderer));
        arrayList.add(DeviceInfoActivity.buildResolutionItem(resources, dimensionPixelOffset, deviceInfo.screenWidth, deviceInfo.screenHeight));
        // this item is kept by the receiver so it can be refreshed later
        Object[] refreshableItem = DeviceInfoActivity.buildIpItem(resources, dimensionPixelOffset);
        // The receiver keeps this same array and rewrites its value in place, so the row must be
        // added by reference, not copied.
        deviceInfoActivity.networkReceiver.values = refreshableItem;
        arrayList.add(refreshableItem);
        return arrayList;
    }

    protected final void onPostExecute(Object obj) {
        final ArrayList<?> arrayList = (ArrayList) obj;
        final DeviceInfoActivity deviceInfoActivity = this.activity;
        // showDeviceInfo sizes the list from its height, so the rows wait for the list's first
        // layout: a post on a view not yet attached runs after that layout.
        deviceInfoActivity.findViewById(android.R.id.list).post(new Runnable() {
            public void run() {
                // Results are dropped if the activity went away while loading.
                if (!(deviceInfoActivity.isFinishing() || ViewUtil.isActivityDestroyed(deviceInfoActivity))) {
                    DeviceInfoActivity.showDeviceInfo(deviceInfoActivity, arrayList, flags, statusCode);
                }
            }
        });
    }
}
