// Stand-in for the MMA ad-tracking SDK's entry class cn.a.a.a.a.a.a: logs the exposure, sends nothing.
package cn.a.a.a.a.a;

import android.content.Context;
import android.util.Log;

public class a {
    private static final a INSTANCE = new a();

    /** The SDK instance. */
    public static a a(Context context) {
        return INSTANCE;
    }

    /** Reports an exposure of monitorUrl, with the SDK configuration at configUrl. */
    public void a(Context context, String configUrl, String monitorUrl) {
        Log.d("MMA", "expose " + monitorUrl + " config " + configUrl);
    }
}
