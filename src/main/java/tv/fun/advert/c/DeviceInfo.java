package tv.fun.advert.c;

/**
 * DeviceInfo
 * <p>
 * Request data for the advert config and deliver queries
 */
public class DeviceInfo {
    /** client application id, e.g. ftv_master_app */
    public String client;
    /** config file name */
    public String file;
    /** client version */
    public String sdkVer;
    /** channel */
    public String oc;
    /** resolution, width*height */
    public String screen;
    /** ethernet MAC without colons */
    public String mac;
    /** Wi-Fi MAC without colons */
    public String mac1;
    /** true on Wi-Fi */
    public boolean accessFlag;
}
