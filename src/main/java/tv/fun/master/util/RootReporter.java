/*
 * Logs the device's root status as one of two analytics events, appRooted or appUnroot.
 */
package tv.fun.master.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class RootReporter {

    public static void reportRootStatus(Context context, boolean isRooted) {
        MobclickAgent.onEvent(context.getApplicationContext(), isRooted ? "appRooted" : "appUnroot");
    }

}
