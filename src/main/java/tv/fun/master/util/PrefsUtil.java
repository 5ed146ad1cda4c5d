/*
 * Stores and reads single values in SharedPreferences, using the same name as both the file and
 * the key, so each name has its own private file.
 */
package tv.fun.master.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    public static String getString(Context context, String name) {
        // Returns an empty string when nothing is stored under the name.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    public static void putString(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        // commit writes synchronously, so the caller waits until the value is saved.
        editor.commit();
    }

    public static long getLong(Context context, String name) {
        // Returns 0 when nothing is stored.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(name, 0);
    }
}
