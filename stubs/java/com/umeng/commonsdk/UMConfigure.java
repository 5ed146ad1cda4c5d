// Stand-in for the Umeng SDK's com.umeng.commonsdk.UMConfigure: init only logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    /**
     * Umeng's init sets up the SDK with these values; this one stores nothing and leaves
     * pushSecret out even from the log.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
