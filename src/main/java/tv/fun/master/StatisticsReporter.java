package tv.fun.master;

import android.content.ContentValues;
import android.content.Context;

import com.obrilor.statistic.StatisticService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics Reporter
 */
public final class StatisticsReporter {

    /**
     * Report custom click event
     *
     * @param operType    the type of operation
     * @param packageName the package name
     * @param appName     the app name
     * @param clickType   the click type
     */
    public static void reportClick(String operType, String packageName,
                                   CharSequence appName, String clickType) {
        // This shortcut always forwards the values to Umeng as well.
        reportClickEvent(operType, packageName, appName, clickType, true);
    }

    /**
     * Report custom click event
     *
     * @param operType    the type of operation
     * @param packageName the package name
     * @param appName     the app name
     * @param clickType   the click type
     * @param mapFlag     whether the values are also passed to Umeng
     */
    public static void reportClickEvent(String operType, String packageName,
                                   CharSequence appName, String clickType,final boolean mapFlag) {
        // This depends on MasterApplication.onCreate having run. Before that, getInstance() is
        // null and this line throws NullPointerException.
        MasterApplication app = MasterApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put("ok", "1");
        // "otime" is always sent as an empty string.
        values.put("otime", "");
        values.put("opera_type", operType); // action
        values.put("app_ver", app.appVersion); // app version
        values.put("h_mode", app.deviceModel); // device model
        values.put("source", app.sourceChannel);
        values.put("click_type", clickType);
        values.put("pkg_name", packageName);
        // A null appName throws NullPointerException here.
        values.put("app_name", appName.toString());
        // report event
        reportEvent(app, operType, "fun_ott", "master_click",
                values, mapFlag);
    }

    /**
     * Report upgrade result
     *
     * @param targetVersion the target version
     * @param userFlag      the user flag
     * @param success       is success
     */
    public static void reportUpgrade(String targetVersion, boolean userFlag, boolean success) {
        MasterApplication app = MasterApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put("dtime", "");
        values.put("mem", "");
        values.put("fdisk", "");
        values.put("tdisk", "");
        values.put("app_ver", app.appVersion); // app version
        values.put("h_mode", app.deviceModel); // device model
        values.put("source", app.sourceChannel);
        values.put("tver", targetVersion);
        // Both flags are sent as the strings "1" or "0", not as booleans.
        values.put("ok", success ? "1" : "0"); // is success
        values.put("utype", userFlag ? "1" : "0");
        // report event
        reportEvent(app, "upgrade", "fun_ott", "master_upgrade",
                values, true);
    }

    /**
     * Report event
     *
     * @param context  Context
     * @param umEvent  the um event id
     * @param logTag   the value of logTag
     * @param logKey   the value of logKey
     * @param values   the contentValues of data
     * @param mapFlag  whether the values are also passed to Umeng
     */
    public static void reportEvent(final Context context, final String umEvent,
                                    final String logTag, final String logKey, final ContentValues values, final boolean mapFlag) {
        // Report event to um
        if (mapFlag) {
            Map umValues = new HashMap();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                // Every value is converted with toString(), so a null value in values throws
                // NullPointerException.
                umValues.put(entry.getKey(), entry.getValue().toString());
            }
            MobclickAgent.onEvent(context, umEvent, umValues);
        } else {
            // Without mapFlag, Umeng receives only the event id and none of the values.
            MobclickAgent.onEvent(context, umEvent);
        }
        // Report event to fun
        StatisticService.enqueue(context, logTag, logKey, values);
    }

}
