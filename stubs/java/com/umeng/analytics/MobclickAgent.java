// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: logs each call, sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.d(TAG, "onEvent " + eventId + " " + values);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> values, int value) {
        Log.d(TAG, "onEventValue " + eventId + " " + values + " " + value);
    }

    /**
     * Umeng's onResume and onPause time each session for its usage statistics; here they only log
     * the context.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void reportError(Context context, Throwable error) {
        Log.d(TAG, "reportError " + error);
    }
}
