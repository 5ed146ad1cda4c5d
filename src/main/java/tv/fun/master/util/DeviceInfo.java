/*
 * Collects facts about the device and app: model, screen size, CPU details, OS and app versions,
 * network addresses, channel and a unique id. The model, screen size and CPU facts are kept in
 * static fields after lookup. Until a lookup succeeds, the field keeps a marker (-1, 0, null or
 * empty) and the next call tries again; the CPU model is the exception, since it falls back to
 * unknown. The MAC address is persisted in the device_config preferences, and the unique id is
 * stored through PrefsUtil. getUdid gets its MAC through getMacAddress.
 */
package tv.fun.master.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

import com.obrilor.logging.FileUtil;
import com.obrilor.udid.UdidGenerator;
import tv.fun.master.MasterApplication;

public final class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();
    /**
     * Cached URL-encoded model name; it stays null until getModel succeeds.
     */
    private static String model = null;
    private static int screenWidth;
    private static int screenHeight;

    private DeviceInfo() {
    }

    /**
     * URL-encoding turns spaces into plus signs, so "Box One" becomes "Box+One". While the cache
     * is empty, each call retries the encoding.
     */
    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            try {
                model = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * A width of zero or less means not yet read, so initScreenSize runs on each call until the
     * display reports a positive value.
     */
    public static int getScreenWidth(Context ctx) {
        if (screenWidth <= 0) {
            initScreenSize(ctx);
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight <= 0) {
            initScreenSize(context);
        }
        return screenHeight;
    }

    /**
     * Fills width and height from the same metrics in one pass. Both stay unchanged when the
     * window manager or the default display is missing.
     */
    private static void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }
        }
    }

    /**
     * -1 means not yet read and 0 means the sysfs file was empty.
     */
    private static int cpuMaxFreq = -1;

    public static int getCpuMaxFreq() {
        if (cpuMaxFreq >= 0) {
            return cpuMaxFreq;
        }
        BufferedReader br = null;
        try {
            // The kernel reports this value in kHz; for example, 1800000 means 1.8 GHz.
            br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = br.readLine();
            if (TextUtils.isEmpty(line)) {
                cpuMaxFreq = 0;
            } else {
                cpuMaxFreq = Integer.parseInt(line.trim());
            }
        } catch (IOException e) {
            Log.e(TAG, "read /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq file error", e);
        } finally {
            FileUtils.closeQuietly(br);
        }
        return cpuMaxFreq;
    }

    /**
     * -1 means not yet counted.
     */
    private static int cpuCount = -1;

    public static int getCpuCount() {
        if (cpuCount >= 0) {
            return cpuCount;
        }
        // When this system property is empty, the JVM's processor count is used; otherwise the
        // cpuN entries in sysfs are counted.
        if (TextUtils.isEmpty(SystemProperties.get("ro.linkin.version"))) {
            cpuCount = Runtime.getRuntime().availableProcessors();
        } else {
            String[] cpuNames = new File("/sys/devices/system/cpu").list(new CpuFileFilter());
            // File.list returns null when the directory cannot be read; cpuCount then stays -1 and
            // a later call retries.
            if (cpuNames != null) {
                cpuCount = cpuNames.length;
            }
        }
        return cpuCount;
    }

    private static String cpuModel = null;

    /**
     * Scans /proc/cpuinfo for the first line whose key before a colon is "Processor" or "model
     * name". For example, "model name : Foo CPU" gives "Foo CPU".
     */
    public static String getCpuModel() {
        if (cpuModel == null) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader("/proc/cpuinfo"));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // Splitting on colons means the value holds only the text up to the next
                    // colon, if there is one.
                    StringTokenizer strTok = new StringTokenizer(line, ":");
                    if (strTok.hasMoreTokens()) {
                        String key = strTok.nextToken().trim();
                        if (strTok.hasMoreTokens() && ("Processor".equals(key) || "model name".equals(key))) {
                            cpuModel = strTok.nextToken().trim();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "read /proc/cpuinfo file error", e);
            } finally {
                FileUtils.closeQuietly(br);
            }
            // The unknown fallback means later calls never reread the file, even after a failed
            // read.
            if (TextUtils.isEmpty(cpuModel)) {
                cpuModel = "unknown";
            }
        }
        return cpuModel;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins the value, OS release and encoded model with underscores; for example, "abc" with
     * release "9" and model "Box+One" gives "abc_9_Box+One".
     */
    public static String appendOsVersion(String value) {
        value = value + "_" + Build.VERSION.RELEASE;
        String model = getModel();
        return value + "_" + model;
    }

    /**
     * The all-zero address serves as the "no address known" marker throughout this class.
     */
    private static String macAddress = "00:00:00:00:00:00";

    /**
     * Tries four sources in order: the saved preference, Wi-Fi connection info, network
     * interfaces, then a generated value. The first three return the address they find, and each
     * address taken from Wi-Fi, the network interfaces or generation is saved first.
     */
    public static String getMacAddress(Context context) {
        // With a null context, macAddress becomes null, which is not the marker, so null is
        // returned at once.
        macAddress = context == null ? null : context.getSharedPreferences("device_config", Context.MODE_PRIVATE).getString("mac_address", "00:00:00:00:00:00");
        if (!"00:00:00:00:00:00".equals(macAddress)) {
            return macAddress;
        }
        try {
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                saveMacAddress(context, wifiInfo.getMacAddress());
                macAddress = wifiInfo.getMacAddress();
                return macAddress;
            }
            String networkMac = readMacFromNetwork();
            if (!"00:00:00:00:00:00".equals(networkMac)) {
                saveMacAddress(context, networkMac);
                macAddress = networkMac;
                return networkMac;
            }
            // No hardware address available: derive a pseudo address from the current time
            String generatedMac = FileUtil.formatPrefix(FileUtil.md5(String.valueOf(System.currentTimeMillis())), "AF");
            if (!TextUtils.isEmpty(generatedMac)) {
                saveMacAddress(context, generatedMac);
                return generatedMac;
            }
            // Reached only when generation yields an empty string; macAddress still holds the
            // marker read from preferences.
            return macAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return macAddress;
        }
    }

    /**
     * commit() writes synchronously, so the value is stored before the next lookup reads it.
     */
    private static void saveMacAddress(Context context, String macAddress) {
        if (context != null && !TextUtils.isEmpty(macAddress)) {
            SharedPreferences.Editor editor = context.getSharedPreferences("device_config", Context.MODE_PRIVATE).edit();
            editor.putString("mac_address", macAddress);
            editor.commit();
        }
    }

    /**
     * Walks every interface and takes its hardware address when the interface has a usable IPv4
     * address. It falls back to the all-zero marker when no bytes are found or any exception
     * occurs.
     */
    private static String readMacFromNetwork() {
        String macAddress = "00:00:00:00:00:00";
        StringBuffer buffer = new StringBuffer();
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            byte[] macBytes = null;
            while (nets.hasMoreElements()) {
                NetworkInterface netInterface = nets.nextElement();
                Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();
                    // True only for an IPv4 address that is neither the wildcard nor loopback.
                    if (!(inetAddress.isAnyLocalAddress() || !(inetAddress instanceof Inet4Address) || inetAddress.isLoopbackAddress())) {
                        if (inetAddress.isSiteLocalAddress()) {
                            macBytes = netInterface.getHardwareAddress();
                        } else if (!inetAddress.isLinkLocalAddress()) {
                            macBytes = netInterface.getHardwareAddress();
                            // This break exits only the inner loop, so a later interface can still
                            // replace macBytes.
                            break;
                        }
                    }
                }
            }
            if (macBytes != null) {
                for (int i = 0; i < macBytes.length; i++) {
                    // toHexString gives eight digits for a negative byte, for example "ffffffab"
                    // for 0xAB. The "00" prefix plus taking the last three characters yields "ab:"
                    // here and "05:" for 0x05.
                    String str = "00" + Integer.toHexString(macBytes[i]) + ":";
                    buffer.append(str.substring(str.length() - 3));
                }
                // Drops the trailing colon. An empty hardware address makes substring throw, and
                // the catch then returns the marker.
                macAddress = buffer.substring(0, buffer.length() - 1);
            } else {
                macAddress = "00:00:00:00:00:00";
            }
        } catch (SocketException socketException) {
            socketException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Returns an empty string when the package has no version name and "versionUnknown" when the
     * lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi == null || TextUtils.isEmpty(pi.versionName)) {
                return versionName;
            }
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "versionUnknown";
        }
    }

    /**
     * Returns the id stored under "fsudid" when present. Otherwise it builds one once and stores
     * it, whether or not generation succeeded.
     */
    public static String getUdid(Context context) {
        String fsudid = PrefsUtil.getString(context, "fsudid");
        if (TextUtils.isEmpty(fsudid)) {
            try {
                // A non-numeric channel or any other failure here moves to generateDefault. That
                // call parses the same channel, so it can fail too and leave fsudid null.
                fsudid = UdidGenerator.generate(Integer.parseInt(MasterApplication.getInstance().sourceChannel), getMacAddress(context), getImei(context), ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    fsudid = UdidGenerator.generateDefault(Integer.parseInt(MasterApplication.getInstance().sourceChannel));
                } catch (Exception e1) {
                    Log.e("system", "message: " + e1.getMessage() + ", cause: " + e1.getCause());
                }
            }
            PrefsUtil.putString(context, "fsudid", fsudid);
        }
        return fsudid;
    }

    /**
     * Returns an empty string when there is no telephony service, and "ImeiUnknown" for a null id
     * or any exception.
     */
    private static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Log.i(TAG, "after get system service.");
            if (telephonyManager == null) {
                return "";
            }
            String imei = telephonyManager.getDeviceId();
            Log.i(TAG, "Phone Imei = " + imei);
            if (imei == null) {
                return "ImeiUnknown";
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "in the catch.");
            return "ImeiUnknown";
        }
    }

    /**
     * Reads an integer channel from the application meta-data, with getInt defaulting to 0 when
     * the key is absent. It returns "0" when there is no meta-data or the lookup throws.
     */
    public static String getChannel(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        try {
            ApplicationInfo ai = manager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                return Integer.toString(ai.metaData.getInt("UMENG_CHANNEL", 0));
            }
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * Compares the system brand property case-insensitively against two fixed brand names.
     */
    public static boolean isSpecialBrand() {
        String brand = SystemProperties.get("ro.product.brand");
        return "Coocaa".equalsIgnoreCase(brand) || "Skyworth".equalsIgnoreCase(brand);
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                Enumeration ipAddr = ((NetworkInterface) enumeration.nextElement()).getInetAddresses();
                while (ipAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) ipAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "getLocalIpAddress failed", e);
            return null;
        }
    }
}
