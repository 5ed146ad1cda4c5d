/*
 * Tracks connectivity changes and tells the app about them through local broadcasts of the
 * "network.state.changed" action with an int "network_state" extra. Changes update the stored
 * state and type, and a delayed main-thread message shows a toast for a drop or a switch of
 * network type. checkNetwork starts a NetworkCheckTask on the app executor, which probes the
 * listed addresses and broadcasts the outcome. A NetworkTimeoutTask posted on the same handler
 * bounds how long that check may take.
 */
package tv.fun.master.b;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.net.URL;

import tv.fun.master.MasterApplication;
import tv.fun.master.R;
import tv.fun.master.util.NetworkUtils;

public enum NetworkMonitor {
    INSTANCE;

    /** Default network test addresses */
    static final String[] probeUrls = {
            "http://www.baidu.com",
            "http://www.360.cn",
            "http://www.qq.com",
            "http://www.taobao.com",
            "http://www.google.com"
    };

    /** Last handled network state: 1 connected, 2 disconnected */
    private int networkState;

    /** Network type at the last change */
    private int lastNetworkType;

    /** Last network changed time: only display toast after idle 10s */
    private long lastChangeTime;

    /** shows toast messages on the main thread */
    final Handler handler = new Handler(Looper.getMainLooper(), new NetworkMessageCallback());

    public final void setLastChangeTime(long time) {
        lastChangeTime = time;
    }

    public final void onNetworkStateChanged(int state) {
        // A repeated disconnect is ignored and not broadcast again, so only the first drop toasts
        // and broadcasts.
        if (state == 2) {
            if (networkState == 2) {
                return;
            }
            networkState = 2;
            // The type at the drop is recorded, so reconnecting to the same type later gives no
            // toast and no broadcast.
            lastNetworkType = NetworkUtils.getNetworkType(MasterApplication.getInstance());
            // Cancels any pending toast message (what 0), so at most one toast is queued and it
            // shows 2 s after the latest change.
            handler.removeMessages(0);
            handler.sendMessageDelayed(handler.obtainMessage(0,
                    R.string.connectivity_disconnect, 0), 2000);

        } else if (state == 1) {
            // Reconnects always set the state to 1, but they broadcast only when the network type
            // differs from the last one recorded.
            int networkType = NetworkUtils.getNetworkType(MasterApplication.getInstance());
            networkState = 1;
            if (lastNetworkType == networkType) {
                return;
            }

            lastNetworkType = networkType;
            handler.removeMessages(0);
            // Only the send depends on this check; the pending toast is cancelled either way. A
            // change made 5 s after setLastChangeTime is broadcast but shows no toast, while one
            // made 11 s after it shows the toast.
            if (System.currentTimeMillis() - lastChangeTime > 10*1000)
            handler.sendMessageDelayed(handler.obtainMessage(0,
                    R.string.connectivity_changed, 0), 2000);
        } else {
            // States other than 1 and 2 change nothing and are not broadcast.
            return;
        }

        broadcastState(state);
    }

    /**
     * Check network connection and try visiting addresses
     */
    public final void checkNetwork() {
        // Probing makes blocking HTTP calls, so it runs on the shared executor instead of the
        // caller's thread.
        NetworkCheckTask task = new NetworkCheckTask(this);
        MasterApplication.executor.execute(task);
    }

    /**
     * Try visiting the addresses one by one
     *
     * @param urls the network test addresses
     * @return true if any address was visited successfully
     */
    static boolean isAnyReachable(String[] urls) {
        // Stops at the first address that answers, so later addresses are contacted only after
        // earlier ones fail.
        boolean valid = false;
        for (int i = 0; i < urls.length; i++) {
            if (probeUrl(urls[i])) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Try visiting a specified address
     *
     * @param probeUrl the network test address
     * @return true if visited successfully
     */
    private static boolean probeUrl(String probeUrl) {
        int code = -1;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(probeUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("GET");
            connection.connect();
            // Any status code counts as reachable, even an error status; HttpURLConnection returns
            // -1 only when no valid HTTP response is read.
            code = connection.getResponseCode();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A thrown exception leaves code at -1, so a timeout, DNS failure or malformed address all
        // count as unreachable.
        return code != -1;
    }

    /**
     * Tell others about network state
     *
     * @param state current network state
     */
    static void broadcastState(int state) {
        Intent intent = new Intent("network.state.changed");
        intent.putExtra("network_state", state);
        // The broadcast stays inside this app's process through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(MasterApplication.getInstance()).sendBroadcast(intent);
    }
}
