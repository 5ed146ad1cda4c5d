package tv.fun.advert.c;

import java.util.Map;
import java.util.Set;

/**
 * QueryBuilder
 * <p>
 * Build Query String
 */
public final class QueryBuilder {

    /**
     * Build String
     *
     * @param map map data
     * @return string
     */
    public static String buildQuery(Map map) {
        String query = "";
        if (map != null) {
            for (String key : (Set<String>) map.keySet()) {
                // The casts assume every key and value is a String; any other type throws
                // ClassCastException. Keys and values are joined without URL encoding.
                String value = (String) map.get(key);
                query += (key + "=" + value + "&");
            }
        }
        if (query.length() > 0) {
            // Drops the trailing '&', so {a=1, b=2} gives "a=1&b=2" in map iteration order. A null
            // or empty map gives "".
            query = query.substring(0, query.length() - 1);
        }
        return query;
    }
}
