package com.my.target;

import android.graphics.Color;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * A colour given as a number or as "#RRGGBB"/"#AARRGGBB"; the default when it is missing or bad.
     */
    public static int parseColor(JSONObject json, String key, int defaultColor) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Color.parseColor((String) value);
            } catch (IllegalArgumentException e) {
                Logger.log("Bad colour " + key + ": " + value);
            }
        }
        return defaultColor;
    }
}
