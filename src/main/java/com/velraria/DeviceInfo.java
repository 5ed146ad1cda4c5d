/*
 * Collects device, app and network details as strings for reporting. Instance methods need the
 * singleton from getInstance because they read system services through its stored application
 * context. Static methods read Build, Locale or the network interfaces directly. Most lookups turn
 * failures into "", null or "0" instead of throwing. getDeviceId logs its failures only while
 * Monitor.enabled is true.
 */
package com.velraria;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfo {
	/**
	 * Application context captured by the first getInstance call; every instance method reaches
	 * its system services through it.
	 */
	private Context context = null;
	private static DeviceInfo instance = null;
	static boolean debug = false;
	
	private DeviceInfo(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the first call's context is kept, as its application context, so the singleton does not
	 * hold an activity. Later calls get the same object whatever context they pass. The class lock
	 * stops two threads from both creating an instance.
	 */
	public static DeviceInfo getInstance(Context context) {
		synchronized (DeviceInfo.class) {
			if (instance == null) {
				instance = new DeviceInfo(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	public static String getModel() {
		return Build.MODEL;
	}
	
	/**
	 * Any exception, such as a permission failure from the telephony service, yields an empty
	 * string. A null from getDeviceId is returned as it is.
	 */
	public final String getDeviceId() {
        TelephonyManager tm;
        String deviceId="";
		try{
            tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
		}catch(Exception e){
			if(Monitor.enabled) Log.d("MZSDK:20170321", " Exception:"+e);
			deviceId = "";
		}
        return deviceId;
    }
	
	public final String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
	
	/**
	 * Uses the label resource when labelRes is nonzero; otherwise it uses the plain label, which
	 * can be null. Lookup failures leave the empty string.
	 */
	public final String getAppName() {
		String appName = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (app != null) {
				if (app.labelRes != 0) {
					appName = context.getResources().getString(app.labelRes);
				} else {
					appName = app.nonLocalizedLabel == null ? null : app.nonLocalizedLabel.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return appName;
	}
	
	/**
	 * Returns "" when the package manager or package info is missing or the lookup throws.
	 */
	public final String getPackageName() {
		String packageName = "";
		try {
			PackageManager pm = context.getPackageManager();
			if(pm!=null) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
				if(info!=null) {
					packageName = info.packageName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
	
	@SuppressWarnings("rawtypes")
	public static String getMacAddress(){
		byte[] macBytes = null;
		StringBuffer sb = new StringBuffer();
		try{
			for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) interfaces.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isAnyLocalAddress() && inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						if (inetAddress.isSiteLocalAddress()) {
							macBytes = intf.getHardwareAddress();
						} else if (!inetAddress.isLinkLocalAddress()) {
							macBytes = intf.getHardwareAddress();
							// break leaves only the address loop, so the outer loop goes on and a
							// later interface with a qualifying address replaces macBytes.
							break;
						}
					}
				}
			}
		}catch(SocketException e){
			e.printStackTrace();
		}
		
		if(macBytes!=null){
			// Keep the last two hex digits of each byte, joined by colons
			for(int i=0;i<macBytes.length;i++){
				// Integer.toHexString sign-extends negative bytes, so the "00" padding plus the
				// last three characters always gives two hex digits and a colon. For example, byte
				// 5 gives "005:" and then "05:", and byte -128 gives "00ffffff80:" and then "80:".
				String str="00"+Integer.toHexString(macBytes[i])+":";
				sb.append(str.substring(str.length()-3));
			}
			// Drops the colon left after the last byte.
			return sb.substring(0,sb.length()-1);
		}else{
			return "";
		}
	}
	
	/**
	 * Pixel width and height of the default display as reported by getMetrics, for example
	 * "1080x1920".
	 */
	public final String getScreenResolution() {
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics metrics = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(metrics);
		  int width = metrics.widthPixels;//宽
		  int height = metrics.heightPixels;//高
		  return width+"x"+height;
	 }
	
	/**
	 * Reads the ANDROID_ID setting and passes it through HashUtil.hash. It returns null only when
	 * the read and its repeat both throw.
	 */
	public final String getHashedAndroidId() {
		String androidId;
	    try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	} catch (Exception e) {
    		try{
    			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		} catch(Exception ex) {
    			return null;
    		}
    	}
		return HashUtil.hash(androidId);
	}
	
	/**
	 * True only when Wi-Fi network info exists and its state is CONNECTED; the active network is
	 * not consulted.
	 */
	public final boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * Codes: "0" means no active network or a failure, "1" means the active network is Wi-Fi, and
	 * "2" means any other active type.
	 */
	public final String getNetworkType() {
		String networkType = "0";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = "1";
				} else {
					networkType = "2";
				}
			} else {
				networkType = "0";
			}
		} catch (Exception e) {
			networkType = "0";
			e.printStackTrace();
		}
		return networkType;
	}
	
	/**
	 * Returns null when the active network is not Wi-Fi or on any exception. Returns the literal
	 * "NULL" when Wi-Fi is active but connection info is missing.
	 */
	public final String getWifiSsid() {
		String ssid = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo();
				if (info == null) {
					ssid = "NULL";
				} else {
					ssid = info.getSSID();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssid;
	}
	
	/**
	 * Returns null when the telephony service is unavailable or the operator name is null or
	 * empty.
	 */
	public static String getCarrierName(Context ctx) {
        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            String operatorName = telephonyManager.getNetworkOperatorName();
            if ((telephonyManager.getNetworkOperatorName() != null) && (!telephonyManager.getNetworkOperatorName().equals(""))) {
                return operatorName;
            }
        }
        return null;
    }
	
	/**
	 * Joins language and country with an underscore, for example "en_US"; a locale without a
	 * country gives "en_".
	 */
	public static String getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language + "_" + country;
    }
	
	@SuppressWarnings("rawtypes")
	public static String getIpAddress() {
		try {
			Enumeration e = NetworkInterface.getNetworkInterfaces();
			NetworkInterface networkInterface = (NetworkInterface)e.nextElement();
			Enumeration inetAddresses = networkInterface.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
				if (!inetAddress.isLinkLocalAddress()) {
					return inetAddress.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
