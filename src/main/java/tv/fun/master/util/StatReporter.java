/*
 * Builds one statistics request from device and app details plus an action and a result, and hands
 * it to ReportTask on the application's executor. networkType turns the active connection into a
 * small code. buildUrl joins the parameters, in insertion order, after a fixed base address.
 */
package tv.fun.master.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedHashMap;

import tv.fun.master.MasterApplication;

public final class StatReporter {

    /**
     * Log tag shared with ReportTask.
     */
    public static final String TAG = StatReporter.class.getSimpleName();

    /**
     * 网络信息获取
     * <p>-1 = NA</p>
     * <p>
     * 1 = wifi
     * </p>
     * <p>
     * 2 = mobile
     * </p>
     * <p>
     * 3 = ethernet
     * </p>
     */
    private static int networkType(Context context) {
        // Stays -1 when there is no active, available network, when the type is none of the three,
        // or when the lookup throws.
        int networkType = -1;
        try {
            NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(context);
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                int type = activeNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = 1;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    networkType = 2;
                } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * 上报统计信息
     */
    public static void report(Context context, String action, String result) {
        String packageName = context.getPackageName();

        // LinkedHashMap keeps insertion order, which becomes the order of the pairs in the URL.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("rprotocol", "1");
        params.put("dev", DeviceInfo.appendOsVersion("tv"));
        params.put("mac", DeviceInfo.getMacAddress(context));
        params.put("ver", DeviceInfo.getVersionName(context));
        params.put("nt", String.valueOf(networkType(context)));
        params.put("fudid", DeviceInfo.getUdid(context));
        //应用渠道号
        params.put("sid", MasterApplication.getInstance().sourceChannel);
        //应用包名
        params.put("packageName", packageName);
        params.put("action", action);
        params.put("result", result);

        String url = buildUrl(params);
        // The URL must come first and the context second, the order ReportTask reads them in.
        new ReportTask().executeOnExecutor(MasterApplication.executor, url, context);
    }

    private static String buildUrl(LinkedHashMap<String, String> params) {
        StringBuilder builder = new StringBuilder("http://stat.example/ott/master?");
        boolean isFirst = true;
        for (String key : params.keySet()) {
            // Null values become empty, so a missing MAC address gives "mac=" rather than
            // "mac=null".
            Object value = params.get(key);
            if (value == null) {
                value = "";
            }
            if (isFirst) {
                isFirst = false;
            } else {
                // Pairs are joined with the marker *_*, not &, and nothing is URL-encoded. For
                // example, {a=1, b=2} becomes a=1*_*b=2 after the question mark.
                builder.append("*_*");
            }
            builder.append(key).append('=').append(value);
        }
        return builder.toString();
    }
}
