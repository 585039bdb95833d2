// Stand-in for the VK SDK's API response (VKResponse) under its obfuscated name com.vk.sdk.a.k.
package com.vk.sdk.a;

import org.json.JSONObject;

public class k {
    /** json */
    public final JSONObject b;
    /** parsedModel */
    public final Object d;

    k(JSONObject json, Object parsedModel) {
        this.b = json;
        this.d = parsedModel;
    }
}
