// Stand-in for the VK SDK's access token (VKAccessToken) under its obfuscated name com.vk.sdk.f.
package com.vk.sdk;

public class f {
    /** accessToken */
    public final String a;
    /** userId */
    public final String d;

    public f(String accessToken, String userId) {
        this.a = accessToken;
        this.d = userId;
    }
}
