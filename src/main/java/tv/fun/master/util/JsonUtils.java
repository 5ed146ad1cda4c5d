/*
 * Converts between JSON and Java values with streaming readers and writers. writeValue dispatches
 * on the runtime type and recurses through writeMap and writeCollection, reaching inside org.json
 * objects through JsonInternals. readJsonObject and readJsonArray recurse into each other for
 * nested containers and share one Cancellable, so a single cancel stops every level.
 */
package tv.fun.master.util;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static JSONObject putOptValue(JSONObject destObj, String key, Object value) {

        try {
            // Errors are swallowed and the same object is returned for chaining; per org.json,
            // putOpt does nothing for a null key or value.
            destObj.putOpt(key, value);
        } catch (JSONException e) {

        }
        return destObj;
    }

    public static JsonWriter writeValue(JsonWriter writer, Object value) throws IOException {
        // Order matters: JSONObject.NULL is written as null instead of reaching the toString
        // fallback, and Map is tested before Collection.
        if (value == null || value == JSONObject.NULL) {
            return writer.nullValue();
        } else if (value instanceof String) {
            return writer.value((String) value);
        } else if (value instanceof Number) {
            return writer.value((Number) value);
        } else if (value instanceof Boolean) {
            return writer.value((Boolean) value);
        } else if (value instanceof Object[]) {
            return writeCollection(writer, Arrays.asList((Object[]) value));
        } else if (value instanceof Map) {
            return writeMap(writer, (Map) value);
        } else if (value instanceof Collection) {
            return writeCollection(writer, (Collection) value);
        } else if (value instanceof JSONObject) {
            return writeMap(writer, JsonInternals.getNameValuePairs((JSONObject) value));
        } else if (value instanceof JSONArray) {
            return writeCollection(writer, JsonInternals.getValues((JSONArray) value));
        } else {
            // fallback: serialize as String
            return writer.value(value.toString());
        }
    }

    public static JSONObject readJsonObject(JsonReader reader, Cancellable cancel)
            throws IOException, JSONException {
        JSONObject object = new JSONObject();
        reader.beginObject();
        // cancel must be non-null. Once it is cancelled, the loop ends and endObject is skipped,
        // so a partial object is returned with the reader still inside it.
        while (reader.hasNext() && !cancel.isCancelled()) {
            String name = reader.nextName();
            switch (reader.peek()) {
                case BEGIN_ARRAY:
                    object.put(name, readJsonArray(reader, cancel));
                    break;
                case BEGIN_OBJECT:
                    object.put(name, readJsonObject(reader, cancel));
                    break;
                case STRING:
                    object.put(name, reader.nextString());
                    break;
                case NUMBER:
                    object.put(name, readNumber(reader));
                    break;
                case BOOLEAN:
                    object.put(name, reader.nextBoolean());
                    break;
                default:
                    // Null values land here, so keys that hold JSON null are missing from the
                    // result.
                    reader.skipValue();
            }
        }
        if (!cancel.isCancelled()) {
            reader.endObject();
        }
        return object;
    }

    public static JSONArray readJsonArray(JsonReader reader, Cancellable cancel)
            throws IOException, JSONException {
        JSONArray array = new JSONArray();
        reader.beginArray();
        while (reader.hasNext() && !cancel.isCancelled()) {
            switch (reader.peek()) {
                case BEGIN_ARRAY:
                    array.put(readJsonArray(reader, cancel));
                    break;
                case BEGIN_OBJECT:
                    array.put(readJsonObject(reader, cancel));
                    break;
                case STRING:
                    array.put(reader.nextString());
                    break;
                case NUMBER:
                    array.put(readNumber(reader));
                    break;
                case BOOLEAN:
                    array.put(reader.nextBoolean());
                    break;
                default:
                    // Skipped nulls mean [1,null,2] reads as a two-element array.
                    reader.skipValue();
            }
        }
        if (!cancel.isCancelled()) {
            reader.endArray();
        }
        return array;
    }

    /**
     * Returns an object of type Long or Double. Favors Long when possible to avoid losing precision. Favors Double
     * when the value cannot be represented accurately by a long.
     */
    private static Number readNumber(JsonReader reader) throws IOException {
        // Example: "42" gives Long 42, while "4.2", "1e3" and "9223372036854775808" fail long
        // parsing and give Double.
        String value = reader.nextString();
        try {
            return Long.valueOf(value, 10);
        } catch (NumberFormatException e) {
            return Double.valueOf(value);
        }
    }

    private static JsonWriter writeMap(JsonWriter writer, Map value) throws IOException {
        writer.beginObject();
        Set<Map.Entry> entries = value.entrySet();
        for (Map.Entry entry : entries) {
            // Each key is cast to String, so a map with keys of another type throws
            // ClassCastException.
            writeValue(writer.name((String) entry.getKey()), entry.getValue());
        }
        return writer.endObject();
    }

    private static JsonWriter writeCollection(JsonWriter writer, Collection value) throws IOException {
        writer.beginArray();
        for (Object entry : value) {
            writeValue(writer, entry);
        }
        return writer.endArray();
    }
}
