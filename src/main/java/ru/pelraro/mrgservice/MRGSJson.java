/*
 * Converts JSON text into nested MRGSMap and MRGSList values, and turns a map back into JSON text,
 * with org.json doing the parsing and writing. Reading goes through objectWithString to fromJson,
 * which walks the parsed tree recursively. Writing goes through stringWithMap to toJson, which
 * builds a JSONObject/JSONArray tree the same way. Malformed text, trailing text after the value,
 * and the wrong top-level type all come back as null instead of an exception.
 */
package ru.pelraro.mrgservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to MRGSMap/MRGSList and back.
 */
public class MRGSJson {

    /**
     * The map of a JSON object text; null when the text is no JSON object.
     */
    public static MRGSMap mapWithString(String json) {
        // A valid JSON value that is not an object, such as "[1]" or "5", also gives null here.
        Object value = objectWithString(json);
        return value instanceof MRGSMap ? (MRGSMap) value : null;
    }

    /**
     * The list of a JSON array text; null when the text is no JSON array.
     */
    public static MRGSList listWithString(String json) {
        Object value = objectWithString(json);
        return value instanceof MRGSList ? (MRGSList) value : null;
    }

    public static String stringWithMap(MRGSMap map) {
        return map == null ? null : toJson(map).toString();
    }

    /**
     * Reads a single top-level value; any JSONException from malformed text becomes null.
     */
    private static Object objectWithString(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            // nextClean skips whitespace and returns 0 at the end of input, so "{} " is accepted
            // but "{} x" is rejected.
            if (tokener.nextClean() != 0) {
                return null;
            }
            return fromJson(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Recursion keeps the nesting: each JSONObject becomes an MRGSMap and each JSONArray an
     * MRGSList, at any depth.
     */
    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            MRGSMap map = new MRGSMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            MRGSList list = new MRGSList();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so maps and lists can hold null values; strings, booleans
        // and numbers pass through as org.json produced them.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys are stringified with String.valueOf, so a null key is written as
                    // "null", and the keys 1 and "1" both become "1", with one overwriting the
                    // other.
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    // A rejected value, for instance a NaN or infinite Double, is logged and only
                    // that entry is skipped; the rest of the map is still written.
                    MRGSLog.error("MRGSJson can not write " + entry.getKey(), e);
                }
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value == null) {
            // Null is written as JSON null rather than dropped, so the key stays present.
            return JSONObject.NULL;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        // Any other type, such as a Set, is written as its toString() text, so reading it back
        // yields a String.
        return value.toString();
    }
}
