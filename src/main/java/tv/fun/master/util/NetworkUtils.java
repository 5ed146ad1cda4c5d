/*
 * Reads the active network from ConnectivityManager and reduces it to a connected flag, a type
 * constant or a string resource id.
 */
package tv.fun.master.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tv.fun.master.R;

public final class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        android.net.ConnectivityManager networkManager = (ConnectivityManager) context
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = null;
        // An exception from the lookup is printed and treated as no network, giving null.
        try {
            info = networkManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;

    }

    public static boolean isNetworkConnected(Context context) {

        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {

        NetworkInfo info = getActiveNetworkInfo(context);

        // -1 when there is no network or it is not connected, which getNetworkTypeName maps to
        // no_connect.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static int getNetworkTypeName(Context context) {
        // Returns a resource id, not text; types other than Wi-Fi, Ethernet and mobile also map to
        // no_connect.
        int nameId = R.string.no_connect;

        int type = getNetworkType(context);
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                nameId = R.string.speed_network_wifi;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                nameId = R.string.speed_network_wired;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                nameId = R.string.speed_network_mobile;
                break;
            default:
                nameId = R.string.no_connect;
                break;
        }

        return nameId;
    }
}
