// Stand-in for the VK SDK's request parameters (VKParameters) under its obfuscated name com.vk.sdk.a.d.
package com.vk.sdk.a;

import java.util.HashMap;

public class d extends HashMap<String, Object> {
    /** from(key, value, key, value, ...) */
    public static d a(Object... keysAndValues) {
        d params = new d();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return params;
    }
}
