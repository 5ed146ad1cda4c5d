package tv.fun.master.ui.activity;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;

import tv.fun.master.R;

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
     * Parameters are the activity first, then the serial string.
     */
    protected final Object doInBackground(Object[] objArr) {
        DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) objArr[0];
        this.activity = deviceInfoActivity;
        String str = (String) objArr[1];
        DeviceInfoData deviceInfo = DeviceInfoActivity.access$6000(this.activity.getApplicationContext());
        deviceInfo.serialNumber = str;
        this.flags = DeviceInfoActivity.access$4600(deviceInfo);
        this.statusCode = DeviceInfoActivity.access$3000(this.flags);
        Resources resources = deviceInfoActivity.getResources();
        int dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.device_info_item_icon_size);
        // Capacity 8, but up to nine rows can be added.
        ArrayList arrayList = new ArrayList(8);
        arrayList.add(DeviceInfoActivity.access$7400(resources, dimensionPixelOffset, deviceInfo.deviceModel));
        arrayList.add(DeviceInfoActivity.access$7700(resources, dimensionPixelOffset, deviceInfo.osVersion));
        arrayList.add(DeviceInfoActivity.access$7500(resources, dimensionPixelOffset, deviceInfo));
        arrayList.add(DeviceInfoActivity.access$7200(resources, dimensionPixelOffset, deviceInfo.totalMemory));
        // The internal storage row is skipped when its total equals the external total, so the
        // same volume is not shown twice.
        if (deviceInfo.storageTotal != deviceInfo.externalStorageTotal) {
            arrayList.add(DeviceInfoActivity.access$7300(resources, dimensionPixelOffset, deviceInfo.storageUsed, deviceInfo.storageTotal));
        }
        arrayList.add(DeviceInfoActivity.access$7600(resources, dimensionPixelOffset, deviceInfo.externalStorageUsed, deviceInfo.externalStorageTotal));
        arrayList.add(DeviceInfoActivity.access$7800(resources, dimensionPixelOffset, deviceInfo.serialNumber));
        arrayList.add(DeviceInfoActivity.access$7100(resources, dimensionPixelOffset, deviceInfo.screenWidth, deviceInfo.screenHeight));
        // this item is kept by the receiver so it can be refreshed later
        Object[] refreshableItem = DeviceInfoActivity.access$7000(resources, dimensionPixelOffset);
        // The receiver keeps this same array and rewrites its value in place, so the row must be
        // added by reference, not copied.
        deviceInfoActivity.networkReceiver.values = refreshableItem;
        arrayList.add(refreshableItem);
        return arrayList;
    }

    protected final void onPostExecute(Object obj) {
        ArrayList<?> arrayList = (ArrayList) obj;
        DeviceInfoActivity deviceInfoActivity = this.activity;
        // Results are dropped if the activity went away while loading.
        if (!(deviceInfoActivity.isFinishing() || deviceInfoActivity.isDestroyedCompat())) {
            DeviceInfoActivity.access$6900(deviceInfoActivity, arrayList, this.flags, this.statusCode);
        }
    }
}
