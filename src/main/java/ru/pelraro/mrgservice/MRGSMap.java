/*
 * A HashMap with accessor aliases: valueForKey and objectForKey both go to get, addObject and
 * setObject both go to put, and asJsonString writes the map through MRGSJson.
 */
package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object: String, Number, Boolean, MRGSMap and MRGSList values.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
        super();
    }

    public MRGSMap(Map<?, ?> map) {
        super(map);
    }

    /**
     * Returns defaultValue both when the key is absent and when it maps to null.
     */
    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public Object objectForKey(Object key) {
        return get(key);
    }

    public void addObject(Object key, Object value) {
        put(key, value);
    }

    public void setObject(Object key, Object value) {
        put(key, value);
    }

    public String asJsonString() {
        return MRGSJson.stringWithMap(this);
    }
}
