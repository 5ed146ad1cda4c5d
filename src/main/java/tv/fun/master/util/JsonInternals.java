package tv.fun.master.util;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class JsonInternals {

    private static final Field arrayValuesField;
    private static final Field objectPairsField;

    static {
        try {
            arrayValuesField = JSONArray.class.getDeclaredField("values");
            arrayValuesField.setAccessible(true);
            objectPairsField = JSONObject.class.getDeclaredField("nameValuePairs");
            objectPairsField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new Error(e);
        }
    }

    /**
     * Returns the values of {@code array} if they can be retrieved without throwing an exception.
     */
    public static List getValues(JSONArray array) {

        try {
            return (List) arrayValuesField.get(array);
        } catch (Exception e) {

        }

        return Collections.emptyList();
    }

    /**
     * Returns the name value pairs of {@code object} if they can be retrieved without throwing an exception.
     */
    public static Map getNameValuePairs(JSONObject object) {
        try {
            return (Map) objectPairsField.get(object);
        } catch (Exception e) {

        }

        return Collections.emptyMap();
    }
}
