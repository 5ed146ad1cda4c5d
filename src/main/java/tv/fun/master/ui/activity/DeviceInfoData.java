package tv.fun.master.ui.activity;

/**
 * Plain holder for collected device details; storage values pair available with total.
 */
final class DeviceInfoData {
    String model;
    String osVersion;
    String cpuName;
    int cpuCores;
    int cpuMaxFrequency;
    long totalMemory;
    long systemStorageTotal;
    long systemStorageAvailable;
    long storageTotal;
    long storageAvailable;
    String gpuRenderer;
    int screenWidth;
    int screenHeight;
}
