package tv.fun.advert.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AdvertPreferences
 * <p>
 * Preference wrapper for advert
 */
public class AdvertPreferences {

    private static AdvertPreferences instance = null;

    private SharedPreferences prefs;

    /**
     * Preferences' name
     */
    private static final String PREFS_NAME = "advert";

    /**
     * Get Singleton
     *
     * @param context Context
     * @return AdvertPreferences
     */
    public static AdvertPreferences getInstance(Context context) {
        // Only the first Context passed in is used. Later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (AdvertPreferences.class) {
                if (instance == null) {
                    instance = new AdvertPreferences(context);
                }
            }
        }
        return instance;
    }

    /**
     * Default Constructor
     *
     * @param context Context
     */
    private AdvertPreferences(Context context) {
        // All values live in one private preferences file named "advert".
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get string
     *
     * @param key the key
     * @return the value
     */
    public final String getString(String key) {
        // A missing key returns "" rather than null, so callers cannot tell it apart from a stored
        // empty string.
        return prefs.getString(key, "");
    }

    /**
     * Put string
     *
     * @param key   the key
     * @param value the value
     */
    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        // The same holds for putLong and putInt.
        editor.commit();
    }

    /**
     * Get long
     *
     * @param key the key
     * @return the value
     */
    public final long getLong(String key) {
        // A missing key reads as 0, the same as a stored 0. getInt behaves the same way.
        return prefs.getLong(key, 0L);
    }

    /**
     * Put long
     *
     * @param key   the key
     * @param value the value
     */
    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Get int
     *
     * @param key the key
     * @return the value
     */
    public final int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Put int
     *
     * @param key   the key
     * @param value the value
     */
    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
