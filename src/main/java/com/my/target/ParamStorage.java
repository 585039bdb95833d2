/*
 * Holds string key/value parameters in a map, with every access synchronized on the instance.
 * Subclasses put, remove and clear entries, and copyTo merges the entries into a caller's map.
 */
package com.my.target;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamStorage {

    private final Map<String, String> params = new HashMap<>();

    /**
     * Returns the map itself, not a copy.
     */
    protected synchronized Map<String, String> getParams() {
        return params;
    }

    protected synchronized void clear() {
        params.clear();
    }

    /**
     * An empty or null key is rejected with false. A null value removes the key and returns
     * whether it was present.
     */
    protected synchronized boolean putParam(String key, String param) {
        if (!TextUtils.isEmpty(key)) {
            if (null == param) {
                return removeParam(key);
            }
            params.put(key, param);
            return true;
        }
        return false;
    }

    protected synchronized boolean removeParam(String key) {
        if (params.containsKey(key)) {
            params.remove(key);
            return true;
        }
        return false;
    }

    public synchronized void copyTo(Map<String, String> params) {
        params.putAll(this.params);
    }

}
