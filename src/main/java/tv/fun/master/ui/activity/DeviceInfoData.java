package tv.fun.master.ui.activity;

/**
 * Plain holder for collected device details; storage values pair used with total.
 */
final class DeviceInfoData {
    String deviceModel;
    String osVersion;
    String kernelVersion;
    int cpuCores;
    int cpuFrequencyMhz;
    long totalMemory;
    long storageTotal;
    long storageUsed;
    long externalStorageTotal;
    long externalStorageUsed;
    String serialNumber;
    int screenWidth;
    int screenHeight;

    private DeviceInfoData() {
    }

    /**
     * The byte argument only distinguishes this constructor; it is ignored.
     */
    DeviceInfoData(byte b) {
        this();
    }
}
