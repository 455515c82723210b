package com.vivo.vcodeimpl.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MapUtil {
    private MapUtil() {
    }

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V def) {
        V value = key == null ? null : map.get(key);
        return value == null ? def : value;
    }

    /** The map as a JSON object, "{}" for null. */
    public static String serialize(Map<String, String> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    /** A JSON object of strings back to a map; null or bad JSON gives an empty map. */
    public static Map<String, String> parse(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException ignored) {
            // not a JSON object
        }
        return map;
    }
}
