package tv.fun.master.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    /**
     * Each value lives in its own preferences file, named the same as its key; an absent value
     * reads as "".
     */
    public static String getString2(Context context, String name) {
        return context.getSharedPreferences(name, 0).getString(name, "");
    }

    public static void putString(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static long getLong2(Context context, String name) {
        // An absent value reads as 0.
        return context.getSharedPreferences(name, 0).getLong(name, 0);
    }
}
